// Stand-in for the IDE platform's CloudsBundle: the few cloud texts the plug-in asks for; other keys give the key.
package com.intellij.platform.clouds;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

import java.util.Map;

public final class CloudsBundle {
  private static final Map<String, String> TEXTS = Map.of("action.Servers.Deploy.text", "Deploy");

  private CloudsBundle() {
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    return DynamicBundle.format(TEXTS.getOrDefault(key, key), params);
  }
}
