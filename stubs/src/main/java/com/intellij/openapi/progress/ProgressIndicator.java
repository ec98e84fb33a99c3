// Stand-in for the IDE platform's ProgressIndicator: text, fraction and cancellation of a running task.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ModalityState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProgressIndicator {
  void start();

  void stop();

  boolean isRunning();

  void cancel();

  boolean isCanceled();

  void setText(@Nullable String text);

  @Nullable String getText();

  void setText2(@Nullable String text);

  @Nullable String getText2();

  double getFraction();

  void setFraction(double fraction);

  void pushState();

  void popState();

  boolean isModal();

  @NotNull ModalityState getModalityState();

  void setModalityProgress(@Nullable ProgressIndicator modalityProgress);

  boolean isIndeterminate();

  void setIndeterminate(boolean indeterminate);

  void checkCanceled() throws ProcessCanceledException;
}
