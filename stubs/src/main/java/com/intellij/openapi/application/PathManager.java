// Stand-in for the IDE platform's PathManager: the application's home, config and temp folders (under the system property stand-in.home, default ~/.docker-plugin-stand-in).
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;

import java.nio.file.Paths;

public final class PathManager {
  private PathManager() {
  }

  private static @NotNull String home() {
    return System.getProperty("stand-in.home", Paths.get(System.getProperty("user.home"), ".docker-plugin-stand-in").toString());
  }

  public static @NotNull String getHomePath() {
    return home();
  }

  public static @NotNull String getConfigPath() {
    return Paths.get(home(), "config").toString();
  }

  public static @NotNull String getTempPath() {
    return Paths.get(System.getProperty("java.io.tmpdir"), "docker-plugin-stand-in").toString();
  }
}
