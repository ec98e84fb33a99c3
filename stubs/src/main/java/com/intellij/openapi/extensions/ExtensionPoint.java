// Stand-in for the IDE platform's ExtensionPoint: the list of extensions registered under one name.
package com.intellij.openapi.extensions;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface ExtensionPoint<T> {
  @NotNull String getName();

  @Nullable Class<?> getExtensionClass();

  void registerExtension(@NotNull T extension);

  void registerExtension(@NotNull T extension, @NotNull Disposable parentDisposable);

  void unregisterExtension(@NotNull T extension);

  @NotNull List<T> getExtensionList();

  T @NotNull [] getExtensions();
}
