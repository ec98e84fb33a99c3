// Stand-in for the IDE platform's ProgressManager: runs tasks and blocks with a thread-bound progress indicator; background tasks go to pooled threads.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.util.AbstractProgressIndicatorExBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProgressManager {
  private static final ProgressManager INSTANCE = new ProgressManager();
  private static final ThreadLocal<ProgressIndicator> CURRENT = new ThreadLocal<>();

  public static @NotNull ProgressManager getInstance() {
    return INSTANCE;
  }

  public static void checkCanceled() throws ProcessCanceledException {
    ProgressIndicator indicator = CURRENT.get();
    if (indicator != null) indicator.checkCanceled();
  }

  public @Nullable ProgressIndicator getProgressIndicator() {
    return CURRENT.get();
  }

  /**
   * The process runs on the calling thread with no dialog, and canBeCanceled and project are
   * ignored. The platform shows a modal progress dialog.
   */
  public <T, E extends Exception> T runProcessWithProgressSynchronously(@NotNull ThrowableComputable<T, E> process,
                                                                        @NotNull String progressTitle,
                                                                        boolean canBeCanceled,
                                                                        @Nullable Project project) throws E {
    ProgressIndicator indicator = new AbstractProgressIndicatorExBase();
    indicator.setText(progressTitle);
    return runUnder(indicator, process);
  }

  public boolean runProcessWithProgressSynchronously(@NotNull Runnable process,
                                                     @NotNull String progressTitle,
                                                     boolean canBeCanceled,
                                                     @Nullable Project project) {
    ProgressIndicator indicator = new AbstractProgressIndicatorExBase();
    indicator.setText(progressTitle);
    runUnder(indicator, () -> {
      process.run();
      return null;
    });
    return !indicator.isCanceled();
  }

  public void runProcess(@NotNull Runnable process, @Nullable ProgressIndicator indicator) {
    runUnder(indicator, () -> {
      process.run();
      return null;
    });
  }

  public <T, E extends Exception> T runUnder(@Nullable ProgressIndicator indicator, @NotNull ThrowableComputable<T, E> process) throws E {
    ProgressIndicator old = CURRENT.get();
    CURRENT.set(indicator);
    try {
      if (indicator != null) indicator.start();
      return process.compute();
    }
    finally {
      if (indicator != null) indicator.stop();
      if (old == null) CURRENT.remove();
      else CURRENT.set(old);
    }
  }

  public void run(@NotNull Task task) {
    ProgressIndicator indicator = new AbstractProgressIndicatorExBase();
    indicator.setText(task.getTitle());
    Runnable body = () -> {
      Throwable error = null;
      try {
        runUnder(indicator, () -> {
          task.run(indicator);
          return null;
        });
      }
      catch (Throwable t) {
        error = t;
      }
      Throwable failure = error;
      ApplicationManager.getApplication().invokeLater(() -> {
        try {
          if (failure instanceof ProcessCanceledException || indicator.isCanceled()) task.onCancel();
          else if (failure != null) task.onThrowable(failure);
          else task.onSuccess();
        }
        finally {
          task.onFinished();
        }
      });
    };
    // A modal task runs on the calling thread with no progress dialog, and the outcome callbacks
    // are still queued with invokeLater. The platform shows modal progress instead.
    if (task.isModal()) body.run();
    else ApplicationManager.getApplication().executeOnPooledThread(body);
  }
}
