// Stand-in for the IDE platform's ExtensionsArea: the extension points of the application, by name; the host registers into them.
package com.intellij.openapi.extensions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ExtensionsArea {
  <T> @NotNull ExtensionPoint<T> getExtensionPoint(@NotNull String extensionPointName);

  <T> @NotNull ExtensionPoint<T> getExtensionPoint(@NotNull ExtensionPointName<T> extensionPointName);

  boolean hasExtensionPoint(@NotNull String extensionPointName);

  void registerExtensionPoint(@NotNull String extensionPointName, @Nullable Class<?> extensionClass);
}
