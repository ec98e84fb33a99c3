// Stand-in for the IDE platform's VfsUtilCore: URL/path conversions and relative lookups for VirtualFiles.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;

public class VfsUtilCore {
  public static @NotNull String urlToPath(@Nullable String url) {
    if (url == null) return "";
    int index = url.indexOf("://");
    return index < 0 ? url : url.substring(index + 3);
  }

  public static @NotNull File virtualToIoFile(@NotNull VirtualFile file) {
    return new File(file.getPath());
  }

  public static @Nullable VirtualFile findRelativeFile(@NotNull String uri, @Nullable VirtualFile base) {
    String path = urlToPath(uri.replace('\\', '/'));
    if (base != null && !path.startsWith("/") && !new File(path).isAbsolute()) {
      VirtualFile dir = base.isDirectory() ? base : base.getParent();
      return dir == null ? null : dir.findFileByRelativePath(path);
    }
    return LocalFileSystem.getInstance().findFileByPath(path);
  }

  public static boolean isAncestor(@NotNull VirtualFile ancestor, @NotNull VirtualFile file, boolean strict) {
    // The platform's version returns false at once when the two files are in different file
    // systems; this stub skips that check and only walks up the parents.
    VirtualFile current = strict ? file.getParent() : file;
    while (current != null) {
      if (current.equals(ancestor)) return true;
      current = current.getParent();
    }
    return false;
  }
}
