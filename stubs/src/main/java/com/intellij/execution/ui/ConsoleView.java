// Stand-in for the IDE platform's ConsoleView: a console that text is printed to.
package com.intellij.execution.ui;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessHandler;
import org.jetbrains.annotations.NotNull;

public interface ConsoleView extends ExecutionConsole {
  void print(@NotNull String text, @NotNull ConsoleViewContentType contentType);

  void clear();

  void attachToProcess(@NotNull ProcessHandler processHandler);

  /**
   * Filters passed here are dropped and never applied; the platform interface leaves this method
   * abstract.
   */
  default void addMessageFilter(@NotNull Filter filter) {
  }

  default int getContentSize() {
    return 0;
  }

  default com.intellij.openapi.actionSystem.AnAction @NotNull [] createConsoleActions() {
    return com.intellij.openapi.actionSystem.AnAction.EMPTY_ARRAY;
  }
}
