// Stand-in for the IDE platform's TerminalHandlerBase: a log view showing a terminal, which can be closed.
package com.intellij.remoteServer.impl.runtime.log;

public abstract class TerminalHandlerBase extends LoggingHandlerBase {
  private volatile boolean myClosed;

  protected TerminalHandlerBase(String presentableName) { super(presentableName); }

  public boolean isClosed() { return myClosed; }

  public void close() { myClosed = true; }

  @Override
  public void dispose() { close(); }
}
