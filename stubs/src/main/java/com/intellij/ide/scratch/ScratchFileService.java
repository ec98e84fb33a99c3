// Stand-in for the IDE platform's ScratchFileService: scratch files kept under a folder per root type on the local disk.
package com.intellij.ide.scratch;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class ScratchFileService {
  public enum Option {existing_only, create_if_missing, create_new_always}

  private static final ScratchFileService INSTANCE = new ScratchFileService();

  public static @NotNull ScratchFileService getInstance() {
    return INSTANCE;
  }

  private static Path getScratchesRoot() {
    String configured = System.getProperty("scratch.root.path");
    // The root here is the scratch.root.path property or a scratches folder in the temp directory,
    // not the IDE's own config folder.
    return configured != null ? Path.of(configured) : Path.of(System.getProperty("java.io.tmpdir"), "scratches");
  }

  public @NotNull String getRootPath(@NotNull RootType rootType) {
    return getScratchesRoot().resolve(rootType.getId()).toString().replace('\\', '/');
  }

  public VirtualFile findFile(@NotNull RootType rootType, @NotNull String pathName, @NotNull Option option) throws IOException {
    Path path = Path.of(getRootPath(rootType)).resolve(pathName);
    if (option == Option.existing_only) {
      return Files.exists(path) ? LocalFileSystem.getInstance().findFileByNioFile(path) : null;
    }
    if (option == Option.create_new_always) {
      Path candidate = path;
      String name = path.getFileName().toString();
      int dot = name.lastIndexOf('.');
      for (int i = 1; Files.exists(candidate); i++) {
        candidate = path.resolveSibling(dot < 0 ? name + i : name.substring(0, dot) + i + name.substring(dot));
      }
      path = candidate;
    }
    if (!Files.exists(path)) {
      Files.createDirectories(path.getParent());
      Files.createFile(path);
    }
    return LocalFileSystem.getInstance().findFileByNioFile(path);
  }
}
