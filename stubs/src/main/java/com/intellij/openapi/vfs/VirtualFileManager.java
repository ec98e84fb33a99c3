// Stand-in for the IDE platform's VirtualFileManager: finds files by URL in the known file systems (only the local one here).
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VirtualFileManager {
  private static final VirtualFileManager INSTANCE = new VirtualFileManager();

  public static @NotNull VirtualFileManager getInstance() {
    return INSTANCE;
  }

  public @Nullable VirtualFileSystem getFileSystem(@Nullable String protocol) {
    return protocol == null || LocalFileSystem.PROTOCOL.equals(protocol) ? LocalFileSystem.getInstance() : null;
  }

  public @Nullable VirtualFile findFileByUrl(@NotNull String url) {
    return LocalFileSystem.getInstance().findFileByPath(VfsUtilCore.urlToPath(url));
  }

  public void refreshWithoutFileWatcher(boolean asynchronous) {
  }
}
