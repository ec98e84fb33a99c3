// Stand-in for the IDE platform's ProcessHandler: delivers start, output and termination of a process to its listeners.
package com.intellij.execution.process;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class ProcessHandler extends UserDataHolderBase {
  private final List<ProcessListener> myListeners = new CopyOnWriteArrayList<>();
  private final CountDownLatch myTerminated = new CountDownLatch(1);
  private final Object myLock = new Object();
  private volatile boolean myStartNotified;
  private volatile boolean myTerminating;
  private volatile boolean myTerminatedFlag;
  private volatile Integer myExitCode;

  protected ProcessHandler() {
  }

  public void startNotify() {
    synchronized (myLock) {
      if (myStartNotified) return;
      myStartNotified = true;
    }
    ProcessEvent event = new ProcessEvent(this);
    for (ProcessListener listener : myListeners) listener.startNotified(event);
  }

  protected abstract void destroyProcessImpl();

  protected abstract void detachProcessImpl();

  public abstract boolean detachIsDefault();

  public abstract @Nullable OutputStream getProcessInput();

  public void destroyProcess() {
    synchronized (myLock) {
      if (myTerminatedFlag || myTerminating) return;
      myTerminating = true;
    }
    ProcessEvent event = new ProcessEvent(this);
    for (ProcessListener listener : myListeners) listener.processWillTerminate(event, true);
    // This stub runs the destroy at once; the platform holds it back until startNotify has run.
    destroyProcessImpl();
  }

  public boolean waitFor() {
    try {
      myTerminated.await();
      return true;
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }

  public boolean waitFor(long timeoutInMilliseconds) {
    try {
      return myTerminated.await(timeoutInMilliseconds, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }

  /**
   * Unlike the platform, this stub sends no processWillTerminate before processTerminated when the
   * process ends by itself or is detached.
   */
  protected void notifyProcessTerminated(int exitCode) {
    synchronized (myLock) {
      if (myTerminatedFlag) return;
      myTerminatedFlag = true;
      myExitCode = exitCode;
    }
    ProcessEvent event = new ProcessEvent(this, exitCode);
    try {
      for (ProcessListener listener : myListeners) listener.processTerminated(event);
    }
    finally {
      myTerminated.countDown();
    }
  }

  protected void notifyProcessDetached() {
    notifyProcessTerminated(0);
  }

  public void notifyTextAvailable(@NotNull String text, @NotNull Key<?> outputType) {
    ProcessEvent event = new ProcessEvent(this, text);
    for (ProcessListener listener : myListeners) listener.onTextAvailable(event, outputType);
  }

  public void addProcessListener(@NotNull ProcessListener listener) {
    myListeners.add(listener);
  }

  public void addProcessListener(@NotNull ProcessListener listener, @NotNull Disposable parentDisposable) {
    myListeners.add(listener);
    Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  public boolean isStartNotified() {
    return myStartNotified;
  }

  public boolean isProcessTerminated() {
    return myTerminatedFlag;
  }

  public boolean isProcessTerminating() {
    return myTerminating && !myTerminatedFlag;
  }

  public @Nullable Integer getExitCode() {
    return myExitCode;
  }
}
