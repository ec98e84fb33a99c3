// Stand-in for the IDE platform's PathMacroUtil: the user's home directory with forward slashes.
package org.jetbrains.jps.model.serialization;

import org.jetbrains.annotations.NotNull;

public final class PathMacroUtil {
  private PathMacroUtil() {
  }

  public static @NotNull String getUserHomePath() {
    return System.getProperty("user.home").replace('\\', '/');
  }
}
