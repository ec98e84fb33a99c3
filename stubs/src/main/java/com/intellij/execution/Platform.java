// Stand-in for the IDE platform's Platform: Windows or Unix path and file separators.
package com.intellij.execution;

import org.jetbrains.annotations.NotNull;

public enum Platform {
  WINDOWS('\\', ';', "\r\n"),
  UNIX('/', ':', "\n");

  public final char fileSeparator;
  public final char pathSeparator;
  public final @NotNull String lineSeparator;

  Platform(char fileSeparator, char pathSeparator, @NotNull String lineSeparator) {
    this.fileSeparator = fileSeparator;
    this.pathSeparator = pathSeparator;
    this.lineSeparator = lineSeparator;
  }

  public static @NotNull Platform current() {
    return System.getProperty("os.name", "").toLowerCase().startsWith("windows") ? WINDOWS : UNIX;
  }
}
