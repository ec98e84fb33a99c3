// Stand-in for the IDE platform's VirtualFilePointerManager: makes pointers that look their file up by URL (no file watching).
package com.intellij.openapi.vfs.pointers;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VirtualFilePointerManager {
  private static final VirtualFilePointerManager INSTANCE = new VirtualFilePointerManager();

  public static @NotNull VirtualFilePointerManager getInstance() {
    return INSTANCE;
  }

  /**
   * parent and listener are ignored, unlike the platform: the pointer is not disposed with parent,
   * never reports to listener, and looks its file up again by URL on each getFile call.
   */
  public @NotNull VirtualFilePointer create(@NotNull VirtualFile file, @NotNull Disposable parent,
                                            @Nullable VirtualFilePointerListener listener) {
    return new UrlPointer(file.getUrl());
  }

  public @NotNull VirtualFilePointer create(@NotNull String url, @NotNull Disposable parent,
                                            @Nullable VirtualFilePointerListener listener) {
    return new UrlPointer(url);
  }

  private record UrlPointer(@NotNull String url) implements VirtualFilePointer {
    @Override
    public @Nullable VirtualFile getFile() {
      return VirtualFileManager.getInstance().findFileByUrl(url);
    }

    @Override
    public @NotNull String getUrl() {
      return url;
    }

    @Override
    public @NotNull String getPresentableUrl() {
      return VfsUtilCore.urlToPath(url);
    }

    @Override
    public @NotNull String getFileName() {
      String path = getPresentableUrl();
      return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public boolean isValid() {
      return getFile() != null;
    }
  }
}
