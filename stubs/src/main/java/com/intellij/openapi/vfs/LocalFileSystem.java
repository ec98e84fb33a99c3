// Stand-in for the IDE platform's LocalFileSystem: VirtualFiles over the local disk (java.nio paths).
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.stream.Stream;

public class LocalFileSystem extends VirtualFileSystem {
  public static final String PROTOCOL = "file";
  private static final LocalFileSystem INSTANCE = new LocalFileSystem();

  protected LocalFileSystem() {
  }

  public static @NotNull LocalFileSystem getInstance() {
    return INSTANCE;
  }

  @Override
  public @NotNull String getProtocol() {
    return PROTOCOL;
  }

  @Override
  public @Nullable VirtualFile findFileByPath(@NotNull String path) {
    try {
      return findFileByNioFile(Path.of(path));
    }
    catch (InvalidPathException e) {
      return null;
    }
  }

  public @Nullable VirtualFile findFileByIoFile(@NotNull File file) {
    return findFileByNioFile(file.toPath());
  }

  public @Nullable VirtualFile refreshAndFindFileByIoFile(@NotNull File file) {
    return findFileByIoFile(file);
  }

  public @Nullable VirtualFile findFileByNioFile(@NotNull Path file) {
    Path path = file.toAbsolutePath().normalize();
    return Files.exists(path) ? new LocalVirtualFile(path) : null;
  }

  public @Nullable VirtualFile refreshAndFindFileByNioFile(@NotNull Path file) {
    return findFileByNioFile(file);
  }

  private static final class LocalVirtualFile extends VirtualFile {
    private final Path myPath;

    private LocalVirtualFile(@NotNull Path path) {
      myPath = path;
    }

    @Override
    public @NotNull String getName() {
      Path name = myPath.getFileName();
      return name == null ? myPath.toString() : name.toString();
    }

    @Override
    public @NotNull VirtualFileSystem getFileSystem() {
      return INSTANCE;
    }

    @Override
    public @NotNull String getPath() {
      return myPath.toString().replace(File.separatorChar, '/');
    }

    @Override
    public boolean isWritable() {
      return Files.isWritable(myPath);
    }

    @Override
    public boolean isDirectory() {
      return Files.isDirectory(myPath);
    }

    @Override
    public boolean isValid() {
      return Files.exists(myPath);
    }

    @Override
    public @Nullable VirtualFile getParent() {
      Path parent = myPath.getParent();
      return parent == null ? null : new LocalVirtualFile(parent);
    }

    @Override
    public VirtualFile @Nullable [] getChildren() {
      if (!Files.isDirectory(myPath)) return EMPTY_ARRAY;
      try (Stream<Path> list = Files.list(myPath)) {
        return list.sorted().map(LocalVirtualFile::new).toArray(VirtualFile[]::new);
      }
      catch (IOException e) {
        return EMPTY_ARRAY;
      }
    }

    @Override
    public @Nullable VirtualFile findChild(@NotNull String name) {
      Path child = myPath.resolve(name);
      return Files.exists(child) ? new LocalVirtualFile(child) : null;
    }

    @Override
    public @NotNull OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException {
      return Files.newOutputStream(myPath);
    }

    @Override
    public byte @NotNull [] contentsToByteArray() throws IOException {
      return Files.readAllBytes(myPath);
    }

    @Override
    public long getTimeStamp() {
      try {
        return Files.getLastModifiedTime(myPath).toMillis();
      }
      catch (IOException e) {
        return 0;
      }
    }

    @Override
    public long getLength() {
      try {
        return Files.size(myPath);
      }
      catch (IOException e) {
        return 0;
      }
    }

    @Override
    public void refresh(boolean asynchronous, boolean recursive, @Nullable Runnable postRunnable) {
      if (postRunnable != null) postRunnable.run();
    }

    @Override
    public @NotNull InputStream getInputStream() throws IOException {
      return Files.newInputStream(myPath);
    }

    @Override
    public boolean isInLocalFileSystem() {
      return true;
    }

    @Override
    public @NotNull Path toNioPath() {
      return myPath;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof LocalVirtualFile other && other.myPath.equals(myPath);
    }

    @Override
    public int hashCode() {
      return myPath.hashCode();
    }
  }
}
