// Stand-in for the IDE platform's PathEnvironmentVariableUtil: finds an executable in the PATH directories.
package com.intellij.execution.configurations;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PathEnvironmentVariableUtil {
  private PathEnvironmentVariableUtil() {
  }

  public static @Nullable File findInPath(@NotNull String fileBaseName) {
    String path = System.getenv("PATH");
    if (path == null) return null;
    boolean windows = File.separatorChar == '\\';
    List<String> names = new ArrayList<>();
    names.add(fileBaseName);
    if (windows) {
      String pathExt = System.getenv("PATHEXT");
      for (String ext : (pathExt == null ? ".COM;.EXE;.BAT;.CMD" : pathExt).split(";")) {
        if (!ext.isEmpty()) names.add(fileBaseName + ext.toLowerCase());
      }
    }
    for (String dir : path.split(File.pathSeparator)) {
      if (dir.isEmpty()) continue;
      for (String name : names) {
        File file = new File(dir, name);
        if (file.isFile() && (windows || file.canExecute())) return file;
      }
    }
    return null;
  }
}
