// Stand-in for the IDE platform's Registry: answers the defaults the host registers (from the descriptor's registry keys); unknown keys are false/0/"".
package com.intellij.openapi.util.registry;

import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Registry {
  private static final Map<String, String> VALUES = new ConcurrentHashMap<>();

  private Registry() {
  }

  public static void setValue(@NotNull String key, @NotNull String value) {
    VALUES.put(key, value);
  }

  public static boolean is(@NotNull String key) {
    return Boolean.parseBoolean(VALUES.getOrDefault(key, "false").trim());
  }

  public static boolean is(@NotNull String key, boolean defaultValue) {
    String value = VALUES.get(key);
    return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
  }

  public static int intValue(@NotNull String key) {
    return intValue(key, 0);
  }

  public static int intValue(@NotNull String key, int defaultValue) {
    try {
      String value = VALUES.get(key);
      return value == null ? defaultValue : Integer.parseInt(value.trim());
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public static @NotNull String stringValue(@NotNull String key) {
    return VALUES.getOrDefault(key, "");
  }
}
