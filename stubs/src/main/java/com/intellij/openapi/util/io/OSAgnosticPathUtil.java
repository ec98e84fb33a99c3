// Stand-in for the IDE platform's OSAgnosticPathUtil: recognises Windows drive and UNC paths on any OS.
package com.intellij.openapi.util.io;

import org.jetbrains.annotations.NotNull;

public final class OSAgnosticPathUtil {
  private OSAgnosticPathUtil() {
  }

  public static boolean startsWithWindowsDrive(@NotNull String path) {
    return path.length() >= 2 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':';
  }

  public static boolean isAbsoluteDosPath(@NotNull String path) {
    return path.length() >= 3 && startsWithWindowsDrive(path) && (path.charAt(2) == '/' || path.charAt(2) == '\\');
  }

  public static boolean isUncPath(@NotNull String path) {
    return path.length() > 2 && (path.startsWith("\\\\") || path.startsWith("//")) && path.charAt(2) != path.charAt(0);
  }
}
