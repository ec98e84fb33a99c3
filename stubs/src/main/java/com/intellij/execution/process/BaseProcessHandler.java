// Stand-in for the IDE platform's BaseProcessHandler: a process handler over a java.lang.Process.
package com.intellij.execution.process;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.OutputStream;
import java.nio.charset.Charset;

public abstract class BaseProcessHandler<T extends Process> extends ProcessHandler {
  protected final T myProcess;
  protected final String myCommandLine;
  protected final Charset myCharset;

  protected BaseProcessHandler(@NotNull T process, String commandLine, @Nullable Charset charset) {
    myProcess = process;
    myCommandLine = commandLine;
    // A null charset becomes the platform default here; in the IDE's class the field keeps null
    // and getCharset may return it.
    myCharset = charset == null ? Charset.defaultCharset() : charset;
  }

  public @NotNull T getProcess() {
    return myProcess;
  }

  public String getCommandLine() {
    return myCommandLine;
  }

  public @NotNull Charset getCharset() {
    return myCharset;
  }

  @Override
  public @NotNull OutputStream getProcessInput() {
    return myProcess.getOutputStream();
  }

  @Override
  protected void destroyProcessImpl() {
    myProcess.destroy();
  }

  @Override
  protected void detachProcessImpl() {
    notifyProcessDetached();
  }

  @Override
  public boolean detachIsDefault() {
    return false;
  }
}
