// Stand-in for the YAML plug-in's YAMLMapping: a mapping of keys to values.
package org.jetbrains.yaml.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YAMLMapping extends YAMLValue {
  public YAMLMapping(@NotNull ASTNode node) {
    super(node);
  }

  public @NotNull Collection<YAMLKeyValue> getKeyValues() {
    List<YAMLKeyValue> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof YAMLKeyValue) result.add((YAMLKeyValue)child);
    }
    return result;
  }

  public @Nullable YAMLKeyValue getKeyValueByKey(@NotNull String keyText) {
    for (YAMLKeyValue keyValue : getKeyValues()) {
      if (keyText.equals(keyValue.getKeyText())) return keyValue;
    }
    return null;
  }

  @Override
  protected void acceptYaml(@NotNull YamlRecursivePsiElementVisitor visitor) {
    visitor.visitMapping(this);
  }
}
