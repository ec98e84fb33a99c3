// Stand-in for the IDE platform's MessageBus: connections subscribe handlers to topics; syncPublisher delivers to them.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import kotlinx.coroutines.CoroutineScope;
import org.jetbrains.annotations.NotNull;

public interface MessageBus extends Disposable {
  @NotNull MessageBusConnection connect();

  @NotNull MessageBusConnection connect(@NotNull Disposable parentDisposable);

  @NotNull MessageBusConnection connect(@NotNull CoroutineScope coroutineScope);

  <L> @NotNull L syncPublisher(@NotNull Topic<L> topic);

  boolean isDisposed();
}
