// Stand-in for the IDE platform's CommonBundle: the few common texts the plug-in asks for; other keys give the key.
package com.intellij;

import org.jetbrains.annotations.NotNull;

import java.util.Map;

public final class CommonBundle {
  private static final Map<String, String> TEXTS = Map.of(
    "button.delete", "Delete",
    "button.cancel", "Cancel",
    "button.ok", "OK",
    "title.error", "Error"
  );

  private CommonBundle() {
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    return DynamicBundle.format(TEXTS.getOrDefault(key, key), params);
  }

  public static @NotNull String getErrorTitle() {
    return message("title.error");
  }

  public static @NotNull String getCancelButtonText() {
    return message("button.cancel");
  }

  public static @NotNull String getOkButtonText() {
    return message("button.ok");
  }
}
