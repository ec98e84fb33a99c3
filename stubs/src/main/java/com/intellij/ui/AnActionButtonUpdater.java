// Stand-in for the IDE platform's AnActionButtonUpdater: decides whether a toolbar button is enabled.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnActionEvent;

@FunctionalInterface
public interface AnActionButtonUpdater {
  boolean isEnabled(AnActionEvent e);
}
