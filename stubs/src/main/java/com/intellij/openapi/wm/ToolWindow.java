// Stand-in for the IDE platform's ToolWindow: a registered tool window; activating it runs the callback.
package com.intellij.openapi.wm;

public class ToolWindow {
  private final String id;
  private boolean active;

  public ToolWindow(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public void activate(Runnable runnable) {
    active = true;
    if (runnable != null) runnable.run();
  }

  public void show(Runnable runnable) {
    activate(runnable);
  }

  public void hide(Runnable runnable) {
    active = false;
    if (runnable != null) runnable.run();
  }

  public boolean isActive() {
    return active;
  }

  public boolean isVisible() {
    return active;
  }
}
