// Stand-in for the IDE platform's ExecutionBundle: the few execution texts the plug-in asks for; other keys give the key.
package com.intellij.execution;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

import java.util.Map;

public final class ExecutionBundle {
  private static final Map<String, String> TEXTS = Map.of(
    "service.view.items", "{0} items",
    "service.view.delete.confirmation", "Delete {0}?"
  );

  private ExecutionBundle() {
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    return DynamicBundle.format(TEXTS.getOrDefault(key, key), params);
  }
}
