// Stand-in for the IDE platform's EdtExecutorService: an executor that runs on the Swing event thread.
package com.intellij.util.concurrency;

import org.jetbrains.annotations.NotNull;

import javax.swing.SwingUtilities;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

public final class EdtExecutorService extends AbstractExecutorService {
  private static final EdtExecutorService INSTANCE = new EdtExecutorService();

  public static @NotNull EdtExecutorService getInstance() {
    return INSTANCE;
  }

  @Override
  public void execute(@NotNull Runnable command) {
    SwingUtilities.invokeLater(command);
  }

  @Override
  public void shutdown() {
  }

  @Override
  public @NotNull List<Runnable> shutdownNow() {
    return List.of();
  }

  @Override
  public boolean isShutdown() {
    return false;
  }

  @Override
  public boolean isTerminated() {
    return false;
  }

  @Override
  public boolean awaitTermination(long timeout, @NotNull TimeUnit unit) {
    return false;
  }
}
