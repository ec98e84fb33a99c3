// Stand-in for the YAML plug-in's YamlMetaTypeProvider: finds the meta type of a key by walking from the document's root field.
package org.jetbrains.yaml.meta.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.meta.model.Field;
import org.jetbrains.yaml.meta.model.YamlMetaType;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLKeyValue;

public class YamlMetaTypeProvider {
  public interface ModelAccess {
    @Nullable Field getRoot(@NotNull YAMLDocument document);
  }

  public static final class MetaTypeProxy {
    private final Field myField;
    private final YamlMetaType myMetaType;

    public MetaTypeProxy(@NotNull Field field, @NotNull YamlMetaType metaType) {
      myField = field;
      myMetaType = metaType;
    }

    public @NotNull Field getField() {
      return myField;
    }

    public @NotNull YamlMetaType getMetaType() {
      return myMetaType;
    }
  }

  private final ModelAccess myModelAccess;

  public YamlMetaTypeProvider(@NotNull ModelAccess modelAccess) {
    myModelAccess = modelAccess;
  }

  public @Nullable MetaTypeProxy getKeyValueMetaType(@NotNull YAMLKeyValue keyValue) {
    YAMLDocument document = PsiTreeUtil.getParentOfType(keyValue, YAMLDocument.class);
    if (document == null) return null;
    Field field = myModelAccess.getRoot(document);
    if (field == null) return null;
    List<YAMLKeyValue> path = new ArrayList<>();
    // Only enclosing key-values become steps, and each step uses the field's default type, so a
    // list item adds no step; the plug-in instead picks the type by how the value relates to the
    // field.
    for (PsiElement current = keyValue; current != null && current != document; current = current.getParent()) {
      if (current instanceof YAMLKeyValue) path.add(0, (YAMLKeyValue)current);
    }
    for (YAMLKeyValue step : path) {
      field = field.getDefaultType().findFeatureByName(step.getKeyText());
      if (field == null) return null;
    }
    return new MetaTypeProxy(field, field.getDefaultType());
  }

  public @Nullable MetaTypeProxy getMetaTypeProxy(@NotNull PsiElement element) {
    YAMLKeyValue keyValue = element instanceof YAMLKeyValue ? (YAMLKeyValue)element : PsiTreeUtil.getParentOfType(element, YAMLKeyValue.class);
    return keyValue == null ? null : getKeyValueMetaType(keyValue);
  }
}
