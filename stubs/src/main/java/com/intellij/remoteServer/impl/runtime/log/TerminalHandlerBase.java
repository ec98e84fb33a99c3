// Stand-in for the IDE platform's TerminalHandlerBase: a log view showing a terminal, which can be closed.
package com.intellij.remoteServer.impl.runtime.log;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public abstract class TerminalHandlerBase extends LoggingHandlerBase {
  private volatile boolean myClosed;
  private volatile Function2<? super Integer, ? super Integer, Unit> myResizeHandler;

  protected TerminalHandlerBase(String presentableName) { super(presentableName); }

  public void setResizeHandler(Function2<? super Integer, ? super Integer, Unit> resizeHandler) { myResizeHandler = resizeHandler; }

  public boolean isClosed() { return myClosed; }

  public void close() { myClosed = true; }

  @Override
  public void dispose() { close(); }
}
