// Stand-in for the YAML plug-in's YamlAnything: the meta type that accepts any YAML.
package org.jetbrains.yaml.meta.model;

public class YamlAnything extends YamlMetaType {
  public YamlAnything() {
    super("yaml:anything");
  }
}
