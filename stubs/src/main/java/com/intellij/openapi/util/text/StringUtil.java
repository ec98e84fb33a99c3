// Stand-in for the IDE platform's StringUtil: the string helpers the plug-in calls.
package com.intellij.openapi.util.text;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StringUtil {
  @Contract("null -> true")
  public static boolean isEmpty(@Nullable String s) {
    return s == null || s.isEmpty();
  }

  @Contract("null -> true")
  public static boolean isEmpty(@Nullable CharSequence s) {
    return s == null || s.length() == 0;
  }

  @Contract("null -> false")
  public static boolean isNotEmpty(@Nullable String s) {
    return !isEmpty(s);
  }

  @Contract("null -> true")
  public static boolean isEmptyOrSpaces(@Nullable String s) {
    return s == null || s.trim().isEmpty();
  }

  public static boolean equals(@Nullable String s1, @Nullable String s2) {
    return s1 == null ? s2 == null : s1.equals(s2);
  }

  public static @Nullable String nullize(@Nullable String s) {
    return isEmpty(s) ? null : s;
  }

  public static @Nullable String nullize(@Nullable String s, boolean nullizeSpaces) {
    return nullizeSpaces ? (isEmptyOrSpaces(s) ? null : s) : nullize(s);
  }

  public static @NotNull String notNullize(@Nullable String s) {
    return s == null ? "" : s;
  }

  @Contract("null -> null; !null -> !null")
  public static String trim(@Nullable String s) {
    return s == null ? null : s.trim();
  }

  public static @NotNull String trimStart(@NotNull String s, @NotNull String prefix) {
    return s.startsWith(prefix) ? s.substring(prefix.length()) : s;
  }

  public static @NotNull String trimEnd(@NotNull String s, @NotNull String suffix) {
    return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
  }

  @Contract("null -> null; !null -> !null")
  public static String toLowerCase(@Nullable String s) {
    return s == null ? null : s.toLowerCase(Locale.ROOT);
  }

  public static @NotNull String convertLineSeparators(@NotNull String text) {
    return text.replace("\r\n", "\n").replace('\r', '\n');
  }

  public static @NotNull List<String> split(@NotNull String s, @NotNull String separator) {
    List<String> result = new ArrayList<>();
    if (separator.isEmpty()) {
      result.add(s);
      return result;
    }
    int pos = 0;
    while (true) {
      int index = s.indexOf(separator, pos);
      String piece = index < 0 ? s.substring(pos) : s.substring(pos, index);
      if (!piece.isEmpty()) result.add(piece);
      if (index < 0) break;
      pos = index + separator.length();
    }
    return result;
  }

  public static @NotNull String join(@NotNull Iterable<?> items, @NotNull String separator) {
    StringBuilder sb = new StringBuilder();
    for (Object item : items) {
      if (sb.length() > 0) sb.append(separator);
      sb.append(item);
    }
    return sb.toString();
  }

  public static @NotNull String capitalize(@NotNull String s) {
    return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
  }

  public static @NotNull String unquoteString(@NotNull String s) {
    return StringUtilRt.unquoteString(s);
  }
}
