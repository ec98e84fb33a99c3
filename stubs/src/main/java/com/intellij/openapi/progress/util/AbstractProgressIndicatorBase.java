// Stand-in for the IDE platform's AbstractProgressIndicatorBase: a plain indicator keeping text, fraction and a cancelled flag.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayDeque;

public class AbstractProgressIndicatorBase implements ProgressIndicator {
  private volatile String myText;
  private volatile String myText2;
  private volatile double myFraction;
  private volatile boolean myCanceled;
  private volatile boolean myRunning;
  private volatile boolean myIndeterminate = true;
  private final ArrayDeque<Object[]> myStates = new ArrayDeque<>();

  @Override
  public void start() {
    myRunning = true;
    myCanceled = false;
  }

  @Override
  public void stop() {
    myRunning = false;
  }

  @Override
  public boolean isRunning() {
    return myRunning;
  }

  @Override
  public void cancel() {
    myCanceled = true;
  }

  @Override
  public boolean isCanceled() {
    return myCanceled;
  }

  @Override
  public void setText(@Nullable String text) {
    myText = text;
  }

  @Override
  public @Nullable String getText() {
    return myText;
  }

  @Override
  public void setText2(@Nullable String text) {
    myText2 = text;
  }

  @Override
  public @Nullable String getText2() {
    return myText2;
  }

  @Override
  public double getFraction() {
    return myFraction;
  }

  @Override
  public void setFraction(double fraction) {
    myFraction = fraction;
  }

  @Override
  public synchronized void pushState() {
    myStates.push(new Object[]{myText, myText2, myFraction});
  }

  @Override
  public synchronized void popState() {
    Object[] state = myStates.poll();
    if (state == null) return;
    setText((String)state[0]);
    setText2((String)state[1]);
    setFraction((Double)state[2]);
  }

  @Override
  public boolean isModal() {
    return false;
  }

  @Override
  public @NotNull ModalityState getModalityState() {
    return ModalityState.nonModal();
  }

  /**
   * The argument is ignored here, so isModal always returns false and getModalityState always
   * returns the non-modal state; the platform class records the given progress and takes its
   * modality from it.
   */
  @Override
  public void setModalityProgress(@Nullable ProgressIndicator modalityProgress) {
  }

  @Override
  public boolean isIndeterminate() {
    return myIndeterminate;
  }

  @Override
  public void setIndeterminate(boolean indeterminate) {
    myIndeterminate = indeterminate;
  }

  @Override
  public void checkCanceled() {
    if (isCanceled()) throw new ProcessCanceledException();
  }
}
