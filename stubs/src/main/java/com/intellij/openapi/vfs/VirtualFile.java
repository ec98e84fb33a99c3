// Stand-in for the IDE platform's VirtualFile: a file or directory of a VirtualFileSystem.
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public abstract class VirtualFile extends UserDataHolderBase {
  public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];

  public abstract @NotNull String getName();

  public abstract @NotNull VirtualFileSystem getFileSystem();

  public abstract @NotNull String getPath();

  public abstract boolean isWritable();

  public abstract boolean isDirectory();

  public abstract boolean isValid();

  public abstract @Nullable VirtualFile getParent();

  public abstract VirtualFile @Nullable [] getChildren();

  public abstract @NotNull OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException;

  public abstract byte @NotNull [] contentsToByteArray() throws IOException;

  public abstract long getTimeStamp();

  public abstract long getLength();

  public abstract void refresh(boolean asynchronous, boolean recursive, @Nullable Runnable postRunnable);

  public abstract @NotNull InputStream getInputStream() throws IOException;

  public @NotNull String getUrl() {
    return getFileSystem().getProtocol() + "://" + getPath();
  }

  public @NotNull String getPresentableUrl() {
    return getPath();
  }

  public @Nullable String getExtension() {
    String name = getName();
    int index = name.lastIndexOf('.');
    return index < 0 ? null : name.substring(index + 1);
  }

  public @NotNull String getNameWithoutExtension() {
    String name = getName();
    int index = name.lastIndexOf('.');
    return index < 0 ? name : name.substring(0, index);
  }

  public @Nullable VirtualFile findChild(@NotNull String name) {
    VirtualFile[] children = getChildren();
    if (children == null) return null;
    for (VirtualFile child : children) {
      if (child.getName().equals(name)) return child;
    }
    return null;
  }

  public @Nullable VirtualFile findFileByRelativePath(@NotNull String relPath) {
    VirtualFile file = this;
    for (String part : relPath.split("/")) {
      if (file == null) return null;
      if (part.isEmpty() || part.equals(".")) continue;
      file = part.equals("..") ? file.getParent() : file.findChild(part);
    }
    return file;
  }

  /**
   * The time stamp serves as the modification stamp here; in the platform they are separate, the
   * stamp changing on each modification.
   */
  public long getModificationStamp() {
    return getTimeStamp();
  }

  public boolean exists() {
    return isValid();
  }

  public boolean isInLocalFileSystem() {
    return false;
  }

  /**
   * Always UTF-8 here, while the platform works the charset out per file from its content and
   * encoding settings.
   */
  public @NotNull Charset getCharset() {
    return StandardCharsets.UTF_8;
  }

  /**
   * Throws for every file here unless overridden, where the platform asks the file system for a
   * NIO path and throws only when it has none.
   */
  public @NotNull Path toNioPath() {
    throw new UnsupportedOperationException("Not a local file: " + getPath());
  }

  public void setBinaryContent(byte @NotNull [] content) throws IOException {
    try (OutputStream stream = getOutputStream(this, -1, -1)) {
      stream.write(content);
    }
  }

  public void refresh(boolean asynchronous, boolean recursive) {
    refresh(asynchronous, recursive, null);
  }

  @Override
  public String toString() {
    return getUrl();
  }
}
