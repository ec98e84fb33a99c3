// Stand-in for the IDE platform's CoreBundle: the few core texts the plug-in asks for; other keys give the key.
package com.intellij.core;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

import java.util.Map;

public final class CoreBundle {
  private static final Map<String, String> TEXTS = Map.of("button.cancel", "Cancel");

  private CoreBundle() {
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    return DynamicBundle.format(TEXTS.getOrDefault(key, key), params);
  }
}
