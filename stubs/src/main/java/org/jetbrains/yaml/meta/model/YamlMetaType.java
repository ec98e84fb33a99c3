// Stand-in for the YAML plug-in's YamlMetaType: a named type of the YAML meta model, which may have named fields.
package org.jetbrains.yaml.meta.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class YamlMetaType {
  private final String myTypeName;

  protected YamlMetaType(@NotNull String typeName) {
    myTypeName = typeName;
  }

  public @NotNull String getTypeName() {
    return myTypeName;
  }

  public @NotNull String getDisplayName() {
    return myTypeName;
  }

  public @Nullable Field findFeatureByName(@NotNull String name) {
    return null;
  }

  @Override
  public String toString() {
    return myTypeName;
  }
}
