// Stand-in for the YAML plug-in's YAMLFileType: the .yml/.yaml file type.
package org.jetbrains.yaml;

import com.intellij.openapi.fileTypes.LanguageFileType;
import javax.swing.Icon;
import org.jetbrains.annotations.NotNull;

public final class YAMLFileType extends LanguageFileType {
  public static final YAMLFileType YML = new YAMLFileType();

  private YAMLFileType() {
    super(YAMLLanguage.INSTANCE);
  }

  @Override
  public @NotNull String getName() {
    return "YAML";
  }

  @Override
  public @NotNull String getDescription() {
    return "YAML";
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return "yml";
  }

  /**
   * No icon here, unlike the plug-in's file type.
   */
  @Override
  public Icon getIcon() {
    return null;
  }
}
