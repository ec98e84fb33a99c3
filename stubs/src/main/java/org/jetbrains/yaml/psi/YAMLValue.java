// Stand-in for the YAML plug-in's YAMLValue: a YAML value (scalar, mapping or sequence).
package org.jetbrains.yaml.psi;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public class YAMLValue extends YAMLPsiElement {
  public YAMLValue(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  protected void acceptYaml(@NotNull YamlRecursivePsiElementVisitor visitor) {
    visitor.visitValue(this);
  }
}
