// Stand-in for the IDE platform's Task: a titled piece of work run with a progress indicator; Backgroundable runs on a pooled thread.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Task {
  protected final @Nullable Project myProject;
  protected @NotNull String myTitle;
  private final boolean myCanBeCancelled;

  protected Task(@Nullable Project project, @NotNull String title, boolean canBeCancelled) {
    myProject = project;
    myTitle = title;
    myCanBeCancelled = canBeCancelled;
  }

  public abstract void run(@NotNull ProgressIndicator indicator);

  public void onSuccess() {
  }

  public void onCancel() {
  }

  public void onThrowable(@NotNull Throwable error) {
    com.intellij.openapi.diagnostic.Logger.getInstance(Task.class).error(error);
  }

  public void onFinished() {
  }

  public final @Nullable Project getProject() {
    return myProject;
  }

  public @NotNull String getTitle() {
    return myTitle;
  }

  public boolean isCancellable() {
    return myCanBeCancelled;
  }

  /**
   * Here every task answers false unless it is Modal, which overrides it to true. In the platform,
   * isModal is abstract in Task and each subclass gives its own answer.
   */
  public boolean isModal() {
    return false;
  }

  public void queue() {
    ProgressManager.getInstance().run(this);
  }

  public abstract static class Backgroundable extends Task {
    public Backgroundable(@Nullable Project project, @NotNull String title) {
      this(project, title, true);
    }

    public Backgroundable(@Nullable Project project, @NotNull String title, boolean canBeCancelled) {
      super(project, title, canBeCancelled);
    }
  }

  public abstract static class Modal extends Task {
    public Modal(@Nullable Project project, @NotNull String title, boolean canBeCancelled) {
      super(project, title, canBeCancelled);
    }

    @Override
    public boolean isModal() {
      return true;
    }
  }
}
