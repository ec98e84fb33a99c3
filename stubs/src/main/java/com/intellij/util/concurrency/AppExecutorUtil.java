// Stand-in for the IDE platform's AppExecutorUtil: the application's pooled-thread executor.
package com.intellij.util.concurrency;

import com.intellij.openapi.application.impl.ApplicationImpl;
import org.jetbrains.annotations.NotNull;

import java.util.concurrent.ExecutorService;

public final class AppExecutorUtil {
  private AppExecutorUtil() {
  }

  public static @NotNull ExecutorService getAppExecutorService() {
    return ApplicationImpl.getPool();
  }
}
