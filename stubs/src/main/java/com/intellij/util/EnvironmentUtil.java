// Stand-in for the IDE platform's EnvironmentUtil: the process environment.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

public final class EnvironmentUtil {
  private EnvironmentUtil() {
  }

  public static @NotNull Map<String, String> getEnvironmentMap() {
    return System.getenv();
  }

  public static @Nullable String getValue(@NotNull String name) {
    return System.getenv(name);
  }
}
