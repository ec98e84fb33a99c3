// Stand-in for the IDE platform's extension area: a map from extension point name to its registered extensions.
package com.intellij.openapi.extensions.impl;

import com.intellij.openapi.extensions.ExtensionPoint;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.ExtensionsArea;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.ConcurrentHashMap;

public class ExtensionsAreaImpl implements ExtensionsArea {
  private final ConcurrentHashMap<String, ExtensionPointImpl<?>> myPoints = new ConcurrentHashMap<>();

  /**
   * An unknown name gets a new empty point here, while the platform throws
   * IllegalArgumentException for a missing extension point.
   */
  @Override
  @SuppressWarnings("unchecked")
  public <T> @NotNull ExtensionPoint<T> getExtensionPoint(@NotNull String extensionPointName) {
    return (ExtensionPoint<T>)myPoints.computeIfAbsent(extensionPointName, name -> new ExtensionPointImpl<>(name, null));
  }

  @Override
  public <T> @NotNull ExtensionPoint<T> getExtensionPoint(@NotNull ExtensionPointName<T> extensionPointName) {
    return getExtensionPoint(extensionPointName.getName());
  }

  @Override
  public boolean hasExtensionPoint(@NotNull String extensionPointName) {
    return myPoints.containsKey(extensionPointName);
  }

  @Override
  public void registerExtensionPoint(@NotNull String extensionPointName, @Nullable Class<?> extensionClass) {
    ExtensionPointImpl<?> point = myPoints.computeIfAbsent(extensionPointName, name -> new ExtensionPointImpl<>(name, extensionClass));
    if (extensionClass != null) point.setExtensionClass(extensionClass);
  }
}
