/*
 * DockerFileSystem creates and fills the root; every other directory is created by its parent's
 * setChildren, which makes a directory or a file object for each ls entry. Listing, reloading and
 * reading children all hold this object's lock, so a slow listing blocks other readers of the same
 * directory. refresh runs reload either on a pooled thread or on the caller's thread, and reload
 * can recurse into children that were listed before.
 */
package com.intellij.docker.vfs;

import com.intellij.docker.agent.fs.LsEntry;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.intellij.openapi.vfs.newvfs.impl.VirtualDirectoryImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A directory (or a link to one) inside a container. Its children are listed on first use and kept
 * until a refresh lists them again.
 */
final class DockerVirtualDirectory extends VirtualDirectoryImpl {
  private final DockerFileSystem myFileSystem;
  private final DockerVirtualDirectory myParent;
  private final String myName;
  private volatile long myLength;
  private volatile long myTimeStamp;
  private volatile boolean myIsValid = true;
  /**
   * Null until the first listing. It is guarded by this object's lock, while length, time stamp
   * and validity are volatile because reload may write them from pooled threads.
   */
  private VirtualFile[] myChildren;

  /**
   * The root has no parent and is named "/".
   */
  DockerVirtualDirectory(@NotNull DockerFileSystem fileSystem, @Nullable DockerVirtualDirectory parent, @NotNull String name, long length, long timeStamp) {
    myFileSystem = fileSystem;
    myParent = parent;
    myName = name;
    myLength = length;
    myTimeStamp = timeStamp;
  }

  /**
   * Called by the parent's reload when this name is still a directory; the cached children are
   * left untouched.
   */
  void update(long length, long timeStamp) {
    myLength = length;
    myTimeStamp = timeStamp;
  }

  void invalidate() {
    myIsValid = false;
  }

  /**
   * Creates a fresh object for every entry and stores the new array; reload afterwards swaps kept
   * objects back in.
   */
  synchronized void setChildren(@NotNull List<LsEntry> entries) {
    VirtualFile[] children = new VirtualFile[entries.size()];
    for (int i = 0; i < children.length; i++) {
      LsEntry entry = entries.get(i);
      children[i] = entry.isDirectory()
                    ? new DockerVirtualDirectory(myFileSystem, this, entry.getName(), entry.getLength(), entry.getLastModified())
                    : new DockerVirtualFile(myFileSystem, this, entry.getName(), entry.getLength(), entry.getLastModified());
    }
    myChildren = children;
  }

  /**
   * Lists this directory again if it was listed before. Children whose name and kind are unchanged
   * are kept and updated (and, when recursive, reloaded too); the others are made invalid.
   */
  synchronized void reload(boolean recursive) {
    VirtualFile[] oldChildren = myChildren;
    // A directory that was never listed has nothing cached, so it stays unlisted until first use.
    if (oldChildren == null) return;
    List<LsEntry> entries = myFileSystem.list(getPath());
    // A failed listing keeps what was listed before.
    if (entries == null) return;

    // Old children are keyed by name; whatever is left in the map after the loop is invalidated.
    Map<String, VirtualFile> oldByName = new HashMap<>();
    for (VirtualFile child : oldChildren) oldByName.put(child.getName(), child);
    setChildren(entries);
    // This is the same array that setChildren just stored, so the writes below change the live
    // children.
    VirtualFile[] children = myChildren;
    for (int i = 0; i < children.length; i++) {
      LsEntry entry = entries.get(i);
      VirtualFile old = oldByName.remove(entry.getName());
      if (old instanceof DockerVirtualDirectory directory && entry.isDirectory()) {
        directory.update(entry.getLength(), entry.getLastModified());
        if (recursive) directory.reload(true);
        children[i] = directory;
      }
      else if (old instanceof DockerVirtualFile file && !entry.isDirectory()) {
        file.update(entry.getLength(), entry.getLastModified());
        children[i] = file;
      }
      else if (old != null) {
        // The name is kept but its kind changed, so the old object goes back into the map to be
        // invalidated, and the fresh one stays. For example, with old a (directory) and b (file)
        // and a new listing of a (file) and c, the old a and b are invalidated and the children
        // become the new a and c.
        oldByName.put(entry.getName(), old);
      }
    }
    for (VirtualFile gone : oldByName.values()) {
      if (gone instanceof DockerVirtualDirectory directory) directory.invalidate();
      else ((DockerVirtualFile)gone).invalidate();
    }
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
    // The root returns "/". Its child etc becomes childPath("/", "etc") = "/etc", and a child x
    // below that becomes "/etc/x".
    return myParent == null ? myName : DockerFileSystem.childPath(myParent.getPath(), myName);
  }

  @Override
  public boolean isWritable() {
    return false;
  }

  @Override
  public boolean isValid() {
    // False once the parent's reload has dropped this directory, or once the file system is
    // disposed.
    return myIsValid && !myFileSystem.isDisposed();
  }

  @Override
  public @Nullable VirtualFile getParent() {
    return myParent;
  }

  /**
   * Lists the directory in the container on first use, so it may block; a directory that can't be
   * listed has no children until a refresh.
   */
  @Override
  public synchronized VirtualFile @Nullable [] getChildren() {
    if (myChildren == null) {
      List<LsEntry> entries = myFileSystem.list(getPath());
      if (entries == null) {
        myChildren = EMPTY_ARRAY;
      }
      else {
        setChildren(entries);
      }
    }
    return myChildren;
  }

  @Override
  public @NotNull OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException {
    throw new IOException("Files in a container are read-only: " + getPath());
  }

  @Override
  public byte @NotNull [] contentsToByteArray() throws IOException {
    throw new IOException("Cannot read the contents of a directory: " + getPath());
  }

  @Override
  public @NotNull InputStream getInputStream() throws IOException {
    throw new IOException("Cannot read the contents of a directory: " + getPath());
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
    Runnable task = () -> {
      reload(recursive);
      if (postRunnable != null) postRunnable.run();
    };
    // Asynchronously, postRunnable runs on the pooled thread after reload finishes. Otherwise both
    // run on the caller's thread and block it.
    if (asynchronous) {
      ApplicationManager.getApplication().executeOnPooledThread(task);
    }
    else {
      task.run();
    }
  }
}
