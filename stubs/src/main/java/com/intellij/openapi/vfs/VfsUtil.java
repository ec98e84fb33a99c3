// Stand-in for the IDE platform's VfsUtil: finds VirtualFiles for local files.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.nio.file.Path;

public class VfsUtil extends VfsUtilCore {
  /**
   * refreshIfNeeded is ignored here, unlike the platform, which refreshes the file system and
   * looks again when it is true.
   */
  public static @Nullable VirtualFile findFile(@NotNull Path file, boolean refreshIfNeeded) {
    return LocalFileSystem.getInstance().findFileByNioFile(file);
  }

  public static @Nullable VirtualFile findFileByIoFile(@NotNull File file, boolean refreshIfNeeded) {
    return LocalFileSystem.getInstance().findFileByIoFile(file);
  }
}
