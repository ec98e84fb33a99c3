// Stand-in for the IDE platform's Strings: isNotEmpty and notNullize.
package com.intellij.openapi.util.text;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Strings {
  private Strings() {
  }

  @Contract("null -> false")
  public static boolean isNotEmpty(@Nullable String s) {
    return s != null && !s.isEmpty();
  }

  public static @NotNull String notNullize(@Nullable String s) {
    return s == null ? "" : s;
  }
}
