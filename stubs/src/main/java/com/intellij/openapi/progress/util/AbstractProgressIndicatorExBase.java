// Stand-in for the IDE platform's AbstractProgressIndicatorExBase: a plain indicator that passes cancel and text changes on to its delegates.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.wm.ex.ProgressIndicatorEx;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.CopyOnWriteArrayList;

public class AbstractProgressIndicatorExBase extends AbstractProgressIndicatorBase implements ProgressIndicatorEx {
  private final CopyOnWriteArrayList<ProgressIndicatorEx> myDelegates = new CopyOnWriteArrayList<>();

  /**
   * Delegates here receive only cancel and the text and fraction setters; the platform class also
   * passes start, stop and setIndeterminate on to them.
   */
  @Override
  public void addStateDelegate(@NotNull ProgressIndicatorEx delegate) {
    myDelegates.add(delegate);
  }

  @Override
  public void cancel() {
    super.cancel();
    for (ProgressIndicatorEx delegate : myDelegates) delegate.cancel();
  }

  @Override
  public void setText(@Nullable String text) {
    super.setText(text);
    for (ProgressIndicatorEx delegate : myDelegates) delegate.setText(text);
  }

  @Override
  public void setText2(@Nullable String text) {
    super.setText2(text);
    for (ProgressIndicatorEx delegate : myDelegates) delegate.setText2(text);
  }

  @Override
  public void setFraction(double fraction) {
    super.setFraction(fraction);
    for (ProgressIndicatorEx delegate : myDelegates) delegate.setFraction(fraction);
  }
}
