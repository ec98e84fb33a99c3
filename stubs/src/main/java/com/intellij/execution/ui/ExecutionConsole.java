// Stand-in for the IDE platform's ExecutionConsole: the component showing a run.
package com.intellij.execution.ui;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

public interface ExecutionConsole extends Disposable {
  JComponent getComponent();

  @Override
  default void dispose() {
  }
}
