// Stand-in for the IDE platform's AdvancedSettings: answers the defaults the host registers (from the descriptor's advanced settings) or values set later; unknown ids give false/0/"".
package com.intellij.openapi.options.advanced;

import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AdvancedSettings {
  private static final Map<String, String> DEFAULTS = new ConcurrentHashMap<>();
  private static final Map<String, String> VALUES = new ConcurrentHashMap<>();

  private AdvancedSettings() {
  }

  public static void registerDefault(@NotNull String id, @NotNull String defaultValue) {
    DEFAULTS.put(id, defaultValue);
  }

  private static @NotNull String value(@NotNull String id) {
    String value = VALUES.get(id);
    if (value == null) value = DEFAULTS.get(id);
    return value == null ? "" : value.trim();
  }

  public static boolean getBoolean(@NotNull String id) {
    return Boolean.parseBoolean(value(id));
  }

  public static int getInt(@NotNull String id) {
    try {
      return Integer.parseInt(value(id));
    }
    catch (NumberFormatException e) {
      return 0;
    }
  }

  public static @NotNull String getString(@NotNull String id) {
    return value(id);
  }

  /**
   * Values set here live only in memory and no listener hears of them. The platform persists them
   * and notifies subscribers of the change.
   */
  public static void setBoolean(@NotNull String id, boolean value) {
    VALUES.put(id, String.valueOf(value));
  }

  public static void setInt(@NotNull String id, int value) {
    VALUES.put(id, String.valueOf(value));
  }

  public static void setString(@NotNull String id, @NotNull String value) {
    VALUES.put(id, value);
  }
}
