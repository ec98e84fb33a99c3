// Stand-in for the YAML plug-in's YAMLPsiElement: an element of a YAML tree.
package org.jetbrains.yaml.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;

public class YAMLPsiElement extends ASTWrapperPsiElement {
  public YAMLPsiElement(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof YamlRecursivePsiElementVisitor) acceptYaml((YamlRecursivePsiElementVisitor)visitor);
    else visitor.visitElement(this);
  }

  protected void acceptYaml(@NotNull YamlRecursivePsiElementVisitor visitor) {
    visitor.visitElement(this);
  }
}
