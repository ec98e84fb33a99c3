// Stand-in for the IDE platform's Promise: a value that is or will be computed, with callbacks.
package org.jetbrains.concurrency;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The IDE platform's Promise is an interface; here it is a class wrapping one CompletableFuture,
 * so onSuccess, onError and then attach straight to that future.
 */
public class Promise<T> {
  protected final CompletableFuture<T> myFuture;

  public Promise(@NotNull CompletableFuture<T> future) {
    myFuture = future;
  }

  public static <T> @NotNull Promise<T> resolve(@Nullable T value) {
    return new Promise<>(CompletableFuture.completedFuture(value));
  }

  public @NotNull Promise<T> onSuccess(@NotNull Consumer<? super T> handler) {
    myFuture.thenAccept(handler);
    return this;
  }

  public @NotNull Promise<T> onError(@NotNull Consumer<? super Throwable> handler) {
    myFuture.exceptionally(t -> {
      handler.accept(t);
      return null;
    });
    return this;
  }

  public <R> @NotNull Promise<R> then(@NotNull Function<? super T, ? extends R> function) {
    return new Promise<>(myFuture.thenApply(function));
  }

  public @Nullable T blockingGet(int timeout, @NotNull TimeUnit timeUnit) throws TimeoutException, ExecutionException {
    try {
      return myFuture.get(timeout, timeUnit);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new ExecutionException(e);
    }
  }

  public boolean isSucceeded() {
    return myFuture.isDone() && !myFuture.isCompletedExceptionally();
  }
}
