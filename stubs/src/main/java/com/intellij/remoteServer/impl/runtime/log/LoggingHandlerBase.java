// Stand-in for the IDE platform's LoggingHandlerBase: a named log view with a component.
package com.intellij.remoteServer.impl.runtime.log;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

public abstract class LoggingHandlerBase implements Disposable {
  private final String myPresentableName;

  protected LoggingHandlerBase(String presentableName) { myPresentableName = presentableName; }

  public String getPresentableName() { return myPresentableName; }

  public abstract JComponent getComponent();

  @Override
  public void dispose() { }
}
