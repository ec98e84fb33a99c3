// Stand-in for the IDE platform's ExtensionPointName: names an application extension point and lists what was registered there.
package com.intellij.openapi.extensions;

import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.function.Predicate;

public class ExtensionPointName<T> {
  private final String myName;

  public ExtensionPointName(@NotNull String name) {
    myName = name;
  }

  public static <T> @NotNull ExtensionPointName<T> create(@NotNull String name) {
    return new ExtensionPointName<>(name);
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull ExtensionPoint<T> getPoint() {
    return ApplicationManager.getApplication().getExtensionArea().getExtensionPoint(myName);
  }

  public @NotNull List<T> getExtensionList() {
    return getPoint().getExtensionList();
  }

  public T @NotNull [] getExtensions() {
    return getPoint().getExtensions();
  }

  public <V extends T> @Nullable V findExtension(@NotNull Class<V> instanceOf) {
    for (T extension : getExtensionList()) {
      if (instanceOf.isInstance(extension)) return instanceOf.cast(extension);
    }
    return null;
  }

  public <V extends T> @NotNull V findExtensionOrFail(@NotNull Class<V> instanceOf) {
    V result = findExtension(instanceOf);
    if (result == null) throw new IllegalArgumentException("could not find extension " + instanceOf + " of " + myName);
    return result;
  }

  public @Nullable T findFirstSafe(@NotNull Predicate<? super T> predicate) {
    for (T extension : getExtensionList()) {
      try {
        if (predicate.test(extension)) return extension;
      }
      catch (RuntimeException e) {
        com.intellij.openapi.diagnostic.Logger.getInstance(ExtensionPointName.class).error(e);
      }
    }
    return null;
  }

  @Override
  public String toString() {
    return myName;
  }
}
