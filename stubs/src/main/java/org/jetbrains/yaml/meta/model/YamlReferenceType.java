// Stand-in for the YAML plug-in's YamlReferenceType: a scalar meta type whose values refer to something.
package org.jetbrains.yaml.meta.model;

import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.YAMLScalar;

public class YamlReferenceType extends YamlMetaType {
  public YamlReferenceType(@NotNull String typeName) {
    super(typeName);
  }

  public PsiReference @NotNull [] getReferencesFromValue(@NotNull YAMLScalar valueScalar) {
    return PsiReference.EMPTY_ARRAY;
  }
}
