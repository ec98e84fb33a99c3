// Stand-in for the IDE platform's ToolWindowManager: tool windows by id, one manager per project; nothing is registered until registerToolWindow.
package com.intellij.openapi.wm;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class ToolWindowManager {
  private static final Map<Object, ToolWindowManager> MANAGERS = new WeakHashMap<>();
  private final Map<String, ToolWindow> toolWindows = new ConcurrentHashMap<>();

  public static ToolWindowManager getInstance(com.intellij.openapi.project.Project project) {
    synchronized (MANAGERS) {
      return MANAGERS.computeIfAbsent(project, p -> new ToolWindowManager());
    }
  }

  public ToolWindow getToolWindow(String id) {
    return id == null ? null : toolWindows.get(id);
  }

  public ToolWindow registerToolWindow(String id) {
    return toolWindows.computeIfAbsent(id, ToolWindow::new);
  }
}
