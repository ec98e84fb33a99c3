// Stand-in for the YAML plug-in's YAMLScalar: a scalar value, whose text value SnakeYAML reads from its text.
package org.jetbrains.yaml.psi;

import com.intellij.lang.ASTNode;
import java.io.StringReader;
import org.jetbrains.annotations.NotNull;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.ScalarNode;

public class YAMLScalar extends YAMLValue {
  public YAMLScalar(@NotNull ASTNode node) {
    super(node);
  }

  public @NotNull String getTextValue() {
    String text = getText();
    try {
      Node node = new Yaml().compose(new StringReader(text));
      if (node instanceof ScalarNode) return ((ScalarNode)node).getValue();
    }
    catch (RuntimeException ignored) {
    }
    return text.trim();
  }

  @Override
  protected void acceptYaml(@NotNull YamlRecursivePsiElementVisitor visitor) {
    visitor.visitScalar(this);
  }
}
