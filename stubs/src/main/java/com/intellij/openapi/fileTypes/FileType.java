// Stand-in for the IDE platform's FileType: a kind of file, with its name, extension and icon.
package com.intellij.openapi.fileTypes;

import javax.swing.Icon;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileType {
  FileType[] EMPTY_ARRAY = new FileType[0];

  @NotNull String getName();

  @NotNull String getDescription();

  @NotNull String getDefaultExtension();

  @Nullable Icon getIcon();

  default boolean isBinary() {
    return false;
  }

  default boolean isReadOnly() {
    return false;
  }

  default @NotNull String getDisplayName() {
    return getName();
  }
}
