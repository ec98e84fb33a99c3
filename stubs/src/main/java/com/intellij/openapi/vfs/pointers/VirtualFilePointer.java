// Stand-in for the IDE platform's VirtualFilePointer: a reference to a file by URL that finds the file when asked.
package com.intellij.openapi.vfs.pointers;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VirtualFilePointer {
  @Nullable VirtualFile getFile();

  @NotNull String getUrl();

  @NotNull String getPresentableUrl();

  @NotNull String getFileName();

  boolean isValid();
}
