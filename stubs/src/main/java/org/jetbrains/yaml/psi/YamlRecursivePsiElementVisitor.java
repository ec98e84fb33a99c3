// Stand-in for the YAML plug-in's YamlRecursivePsiElementVisitor: visits a YAML tree top-down.
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;

public class YamlRecursivePsiElementVisitor extends PsiElementVisitor {
  @Override
  public void visitElement(@NotNull PsiElement element) {
    element.acceptChildren(this);
  }

  public void visitDocument(@NotNull YAMLDocument document) {
    visitElement(document);
  }

  public void visitValue(@NotNull YAMLValue value) {
    visitElement(value);
  }

  public void visitMapping(@NotNull YAMLMapping mapping) {
    visitValue(mapping);
  }

  public void visitScalar(@NotNull YAMLScalar scalar) {
    visitValue(scalar);
  }

  public void visitKeyValue(@NotNull YAMLKeyValue keyValue) {
    visitElement(keyValue);
  }
}
