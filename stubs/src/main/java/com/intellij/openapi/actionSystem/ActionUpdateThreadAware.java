// Stand-in for the IDE platform's ActionUpdateThreadAware: names the thread an update runs on.
package com.intellij.openapi.actionSystem;

public interface ActionUpdateThreadAware {
  default ActionUpdateThread getActionUpdateThread() { return ActionUpdateThread.BGT; }
}
