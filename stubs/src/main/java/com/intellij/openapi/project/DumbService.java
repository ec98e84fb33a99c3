// Stand-in for the IDE platform's DumbService: the stand-in never builds indexes, so a project is never "dumb".
package com.intellij.openapi.project;

import org.jetbrains.annotations.NotNull;

public class DumbService {
  private static final DumbService INSTANCE = new DumbService();

  public static @NotNull DumbService getInstance(@NotNull Project project) {
    return INSTANCE;
  }

  public static boolean isDumb(@NotNull Project project) {
    return false;
  }

  public boolean isDumb() {
    return false;
  }
}
