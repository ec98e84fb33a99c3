// Stand-in for the IDE platform's LocalFsFinder: finds local files for path completion in a text field.
package com.intellij.openapi.fileChooser.ex;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LocalFsFinder {
  /**
   * Returns the file itself, while the platform finder returns it wrapped as a lookup file.
   */
  public @Nullable VirtualFile find(@NotNull String path) {
    return LocalFileSystem.getInstance().findFileByPath(path);
  }

  public static class FileChooserFilter {
    private final FileChooserDescriptor myDescriptor;
    private final boolean myShowHidden;

    public FileChooserFilter(@NotNull FileChooserDescriptor descriptor, boolean showHidden) {
      myDescriptor = descriptor;
      myShowHidden = showHidden;
    }

    public boolean isAccepted(@NotNull VirtualFile file) {
      return myDescriptor.isFileVisible(file, myShowHidden);
    }
  }
}
