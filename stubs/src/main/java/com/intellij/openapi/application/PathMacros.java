// Stand-in for the IDE platform's PathMacros: user-defined path macros (an in-memory map the host may fill).
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PathMacros {
  private static final PathMacros INSTANCE = new PathMacros();
  /**
   * Macros are kept only in memory here, while the platform stores user macros with its settings.
   */
  private final Map<String, String> myMacros = new ConcurrentHashMap<>();

  public static @NotNull PathMacros getInstance() {
    return INSTANCE;
  }

  public @NotNull Map<String, String> getUserMacros() {
    return Map.copyOf(myMacros);
  }

  public @Nullable String getValue(@NotNull String name) {
    return myMacros.get(name);
  }

  public void setMacro(@NotNull String name, @Nullable String value) {
    if (value == null) myMacros.remove(name);
    else myMacros.put(name, value);
  }
}
