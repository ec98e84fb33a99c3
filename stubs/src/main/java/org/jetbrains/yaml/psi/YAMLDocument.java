// Stand-in for the YAML plug-in's YAMLDocument: one document of a YAML file.
package org.jetbrains.yaml.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YAMLDocument extends YAMLPsiElement {
  public YAMLDocument(@NotNull ASTNode node) {
    super(node);
  }

  public @Nullable YAMLValue getTopLevelValue() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof YAMLValue) return (YAMLValue)child;
    }
    return null;
  }

  @Override
  protected void acceptYaml(@NotNull YamlRecursivePsiElementVisitor visitor) {
    visitor.visitDocument(this);
  }
}
