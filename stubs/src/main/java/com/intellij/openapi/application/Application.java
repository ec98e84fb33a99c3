// Stand-in for the IDE platform's Application: the application-level services and message bus, and the Swing thread helpers.
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;
import org.jetbrains.annotations.NotNull;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public interface Application extends ComponentManager {
  void invokeLater(@NotNull Runnable runnable);

  void invokeLater(@NotNull Runnable runnable, @NotNull ModalityState state);

  void invokeAndWait(@NotNull Runnable runnable);

  void invokeAndWait(@NotNull Runnable runnable, @NotNull ModalityState modalityState);

  @NotNull Future<?> executeOnPooledThread(@NotNull Runnable action);

  <T> @NotNull Future<T> executeOnPooledThread(@NotNull Callable<T> action);

  boolean isDispatchThread();

  boolean isUnitTestMode();

  boolean isHeadlessEnvironment();

  boolean isInternal();

  boolean isReadAccessAllowed();

  boolean isWriteAccessAllowed();

  void assertIsDispatchThread();

  @NotNull ModalityState getDefaultModalityState();
}
