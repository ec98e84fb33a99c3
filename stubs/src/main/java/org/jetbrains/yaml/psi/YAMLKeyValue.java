// Stand-in for the YAML plug-in's YAMLKeyValue: a key and its value in a mapping.
package org.jetbrains.yaml.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.YAMLTokenTypes;

public class YAMLKeyValue extends YAMLPsiElement {
  public YAMLKeyValue(@NotNull ASTNode node) {
    super(node);
  }

  public @Nullable PsiElement getKey() {
    ASTNode key = getNode().findChildByType(YAMLTokenTypes.SCALAR_KEY);
    if (key != null) return key.getPsi();
    PsiElement first = getFirstChild();
    return first instanceof YAMLValue ? first : null;
  }

  public @NotNull String getKeyText() {
    PsiElement key = getKey();
    if (key == null) return "";
    String text = key.getText().trim();
    if (text.length() >= 2 && (text.startsWith("\"") && text.endsWith("\"") || text.startsWith("'") && text.endsWith("'"))) {
      text = text.substring(1, text.length() - 1);
    }
    return text;
  }

  public @Nullable YAMLValue getValue() {
    PsiElement key = getKey();
    for (PsiElement child = key == null ? getFirstChild() : key.getNextSibling(); child != null; child = child.getNextSibling()) {
      if (child instanceof YAMLValue) return (YAMLValue)child;
    }
    return null;
  }

  @Override
  protected void acceptYaml(@NotNull YamlRecursivePsiElementVisitor visitor) {
    visitor.visitKeyValue(this);
  }
}
