// Stand-in for the IDE platform's PathUtil: file name and parent of a path string.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public final class PathUtil {
  private PathUtil() {
  }

  public static @NotNull String getFileName(@NotNull String path) {
    String p = path;
    while (p.length() > 1 && (p.endsWith("/") || p.endsWith("\\"))) p = p.substring(0, p.length() - 1);
    int i = Math.max(p.lastIndexOf('/'), p.lastIndexOf('\\'));
    return i < 0 ? p : p.substring(i + 1);
  }

  public static @NotNull String getParentPath(@NotNull String path) {
    String p = path;
    while (p.length() > 1 && (p.endsWith("/") || p.endsWith("\\"))) p = p.substring(0, p.length() - 1);
    int i = Math.max(p.lastIndexOf('/'), p.lastIndexOf('\\'));
    return i <= 0 ? (i == 0 ? p.substring(0, 1) : "") : p.substring(0, i);
  }

  public static @NotNull String toSystemIndependentName(@NotNull String path) {
    return path.replace('\\', '/');
  }
}
