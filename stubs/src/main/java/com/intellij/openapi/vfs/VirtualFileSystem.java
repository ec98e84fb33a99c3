// Stand-in for the IDE platform's VirtualFileSystem: a file system that finds VirtualFiles by path.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class VirtualFileSystem {
  public abstract @NotNull String getProtocol();

  public abstract @Nullable VirtualFile findFileByPath(@NotNull String path);

  public void refresh(boolean asynchronous) {
  }

  public boolean isReadOnly() {
    return false;
  }
}
