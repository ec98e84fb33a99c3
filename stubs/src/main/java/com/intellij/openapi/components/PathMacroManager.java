// Stand-in for the IDE platform's PathMacroManager: expands $PROJECT_DIR$, $USER_HOME$ and user macros in paths, and collapses paths back to them.
package com.intellij.openapi.components;

import com.intellij.openapi.application.PathMacros;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

public class PathMacroManager {
  private final @Nullable ComponentManager myComponentManager;

  protected PathMacroManager(@Nullable ComponentManager componentManager) {
    myComponentManager = componentManager;
  }

  public static @NotNull PathMacroManager getInstance(@NotNull ComponentManager componentManager) {
    // Builds a new manager on every call, where the platform returns the one service held by the
    // component manager.
    return new PathMacroManager(componentManager);
  }

  private @NotNull Map<String, String> macros() {
    Map<String, String> result = new LinkedHashMap<>(PathMacros.getInstance().getUserMacros());
    if (myComponentManager instanceof Project) {
      String basePath = ((Project)myComponentManager).getBasePath();
      if (basePath != null) result.put("PROJECT_DIR", basePath);
    }
    result.put("USER_HOME", System.getProperty("user.home"));
    return result;
  }

  public String expandPath(@Nullable String text) {
    if (text == null) return null;
    String result = text;
    for (Map.Entry<String, String> entry : macros().entrySet()) {
      result = result.replace("$" + entry.getKey() + "$", entry.getValue());
    }
    return result;
  }

  public String collapsePath(@Nullable String text) {
    if (text == null) return null;
    String result = text;
    for (Map.Entry<String, String> entry : macros().entrySet()) {
      String value = entry.getValue();
      if (value != null && !value.isEmpty() && (result.equals(value) || result.startsWith(value + "/"))) {
        result = "$" + entry.getKey() + "$" + result.substring(value.length());
      }
    }
    return result;
  }
}
