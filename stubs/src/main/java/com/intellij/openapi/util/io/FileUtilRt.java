// Stand-in for the IDE platform's FileUtilRt: separator conversion and creating files.
package com.intellij.openapi.util.io;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;

public class FileUtilRt {
  public static @NotNull String toSystemDependentName(@NotNull String path) {
    return toSystemDependentName(path, File.separatorChar);
  }

  public static @NotNull String toSystemDependentName(@NotNull String path, char separatorChar) {
    return path.replace('/', separatorChar).replace('\\', separatorChar);
  }

  public static @NotNull String toSystemIndependentName(@NotNull String path) {
    return path.replace('\\', '/');
  }

  public static boolean createIfNotExists(@NotNull File file) {
    if (file.exists()) return true;
    try {
      File parent = file.getParentFile();
      if (parent != null && !parent.exists() && !parent.mkdirs()) return false;
      return file.createNewFile();
    }
    catch (IOException e) {
      return false;
    }
  }

  public static boolean createParentDirs(@NotNull File file) {
    File parent = file.getParentFile();
    return parent == null || parent.isDirectory() || parent.mkdirs();
  }

  public static boolean createDirectory(@NotNull File path) {
    return path.isDirectory() || path.mkdirs();
  }
}
