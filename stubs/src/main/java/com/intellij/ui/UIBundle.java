// Stand-in for the IDE platform's UIBundle: the few platform messages the plug-in asks for; other keys come back as themselves.
package com.intellij.ui;

import java.text.MessageFormat;
import java.util.Map;
import java.util.function.Supplier;

public final class UIBundle {
  private static final Map<String, String> MESSAGES = Map.of(
    "error.dialog.title", "Error"
  );

  private UIBundle() {
  }

  public static String message(String key, Object... params) {
    String pattern = MESSAGES.get(key);
    if (pattern == null) return key;
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }

  public static Supplier<String> messagePointer(String key, Object... params) {
    return () -> message(key, params);
  }
}
