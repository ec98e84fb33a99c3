// Stand-in for the IDE platform's StringUtilRt: unquoteString.
package com.intellij.openapi.util.text;

import org.jetbrains.annotations.NotNull;

public class StringUtilRt {
  public static @NotNull String unquoteString(@NotNull String s) {
    if (s.length() >= 2) {
      char first = s.charAt(0);
      char last = s.charAt(s.length() - 1);
      if ((first == '"' || first == '\'') && first == last) return s.substring(1, s.length() - 1);
    }
    return s;
  }
}
