// Stand-in for the IDE platform's AppExecutorUtil: the application's pooled-thread executor.
package com.intellij.util.concurrency;

import com.intellij.openapi.application.impl.ApplicationImpl;
import org.jetbrains.annotations.NotNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class AppExecutorUtil {
  private static final ScheduledThreadPoolExecutor SCHEDULED = new ScheduledThreadPoolExecutor(1, runnable -> {
    Thread thread = new Thread(runnable, "AppExecutorUtil scheduled");
    thread.setDaemon(true);
    return thread;
  });

  private AppExecutorUtil() {
  }

  public static @NotNull ExecutorService getAppExecutorService() {
    return ApplicationImpl.getPool();
  }

  public static @NotNull ScheduledExecutorService getAppScheduledExecutorService() {
    return SCHEDULED;
  }
}
