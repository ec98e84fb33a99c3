// Stand-in for the IDE platform's AnActionButtonRunnable: what a ToolbarDecorator button does.
package com.intellij.ui;

@FunctionalInterface
public interface AnActionButtonRunnable {
  void run(AnActionButton button);
}
