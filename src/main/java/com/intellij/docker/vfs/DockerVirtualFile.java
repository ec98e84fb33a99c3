/*
 * Leaf entries that DockerVirtualDirectory creates from listings. On reload, the directory either
 * updates their length and time stamp in place or invalidates them. Reads go through
 * DockerFileSystem.readContent, which runs cat in the container and blocks. getInputStream buffers
 * the whole file in memory before returning. Writes always fail.
 */
package com.intellij.docker.vfs;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file (or a link to one) inside a container. Its contents are read from the container on every
 * read; length and time stamp are those of the last listing.
 */
final class DockerVirtualFile extends VirtualFile {
  private final DockerFileSystem myFileSystem;
  private final DockerVirtualDirectory myParent;
  private final String myName;
  private volatile long myLength;
  private volatile long myTimeStamp;
  private volatile boolean myIsValid = true;

  DockerVirtualFile(@NotNull DockerFileSystem fileSystem, @NotNull DockerVirtualDirectory parent, @NotNull String name, long length, long timeStamp) {
    myFileSystem = fileSystem;
    myParent = parent;
    myName = name;
    myLength = length;
    myTimeStamp = timeStamp;
  }

  /**
   * Called by the parent's reload when the name is still listed as a non-directory.
   */
  void update(long length, long timeStamp) {
    myLength = length;
    myTimeStamp = timeStamp;
  }

  void invalidate() {
    myIsValid = false;
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public @NotNull VirtualFileSystem getFileSystem() {
    return myFileSystem;
  }

  @Override
  public @NotNull String getPath() {
    // For example, parent "/etc" and name "hosts" give "/etc/hosts".
    return DockerFileSystem.childPath(myParent.getPath(), myName);
  }

  @Override
  public boolean isWritable() {
    return false;
  }

  @Override
  public boolean isDirectory() {
    return false;
  }

  @Override
  public boolean isValid() {
    // Becomes false when a later listing of the parent drops this name or changes its kind, or
    // when the file system is disposed.
    return myIsValid && !myFileSystem.isDisposed();
  }

  @Override
  public @Nullable VirtualFile getParent() {
    return myParent;
  }

  @Override
  public VirtualFile @Nullable [] getChildren() {
    return EMPTY_ARRAY;
  }

  @Override
  public @NotNull OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException {
    throw new IOException("Files in a container are read-only: " + getPath());
  }

  @Override
  public byte @NotNull [] contentsToByteArray() throws IOException {
    // Throws IOException when cat cannot be run in the container.
    return myFileSystem.readContent(getPath());
  }

  @Override
  public @NotNull InputStream getInputStream() throws IOException {
    // The whole content is read first, so the stream never goes back to the container.
    return new ByteArrayInputStream(contentsToByteArray());
  }

  @Override
  public long getTimeStamp() {
    return myTimeStamp;
  }

  @Override
  public long getLength() {
    return myLength;
  }

  @Override
  public void refresh(boolean asynchronous, boolean recursive, @Nullable Runnable postRunnable) {
    // Length and time stamp come from the parent's listing, so the parent is listed again.
    myParent.refresh(asynchronous, false, postRunnable);
  }
}
