// Stand-in for the IDE platform's ExpandMacroToPathMap: replaces $MACRO$ or ${MACRO} names in a path by their values.
package com.intellij.openapi.components;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

public class ExpandMacroToPathMap {
  private final Map<String, String> myPlainMap = new LinkedHashMap<>();
  private final Map<String, String> myMacroExpands = new LinkedHashMap<>();

  public void addMacroExpand(@NotNull String macroName, @NotNull String path) {
    myMacroExpands.put(macroName, path);
  }

  public void put(@NotNull String fromText, @NotNull String toText) {
    myPlainMap.put(fromText, toText);
  }

  public @Nullable String substitute(@Nullable String text, boolean caseSensitive) {
    if (text == null) return null;
    String result = text;
    for (Map.Entry<String, String> entry : myPlainMap.entrySet()) {
      result = replace(result, entry.getKey(), entry.getValue(), caseSensitive);
    }
    for (Map.Entry<String, String> entry : myMacroExpands.entrySet()) {
      result = replace(result, "$" + entry.getKey() + "$", entry.getValue(), caseSensitive);
      result = replace(result, "${" + entry.getKey() + "}", entry.getValue(), caseSensitive);
    }
    return result;
  }

  private static String replace(String text, String from, String to, boolean caseSensitive) {
    if (caseSensitive) return text.replace(from, to);
    return text.replaceAll("(?i)" + java.util.regex.Pattern.quote(from), java.util.regex.Matcher.quoteReplacement(to));
  }
}
