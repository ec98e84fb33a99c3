// Stand-in for the IDE platform's IdeBundle: the few platform messages the plug-in asks for; other keys come back as themselves.
package com.intellij.ide;

import java.text.MessageFormat;
import java.util.Map;
import java.util.function.Supplier;

public final class IdeBundle {
  private static final Map<String, String> MESSAGES = Map.of(
    "action.refresh", "Refresh",
    "progress.text.downloading", "Downloading..."
  );

  private IdeBundle() {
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
