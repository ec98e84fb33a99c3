// Stand-in for the IDE platform's extension point: a thread-safe list of registered extensions.
package com.intellij.openapi.extensions.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.extensions.ExtensionPoint;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Array;
import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExtensionPointImpl<T> implements ExtensionPoint<T> {
  private final String myName;
  private volatile Class<?> myExtensionClass;
  private final CopyOnWriteArrayList<T> myExtensions = new CopyOnWriteArrayList<>();

  public ExtensionPointImpl(@NotNull String name, @Nullable Class<?> extensionClass) {
    myName = name;
    myExtensionClass = extensionClass;
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public @Nullable Class<?> getExtensionClass() {
    return myExtensionClass;
  }

  void setExtensionClass(@NotNull Class<?> extensionClass) {
    myExtensionClass = extensionClass;
  }

  @Override
  public void registerExtension(@NotNull T extension) {
    myExtensions.add(extension);
  }

  @Override
  public void registerExtension(@NotNull T extension, @NotNull Disposable parentDisposable) {
    registerExtension(extension);
    Disposer.register(parentDisposable, () -> unregisterExtension(extension));
  }

  @Override
  public void unregisterExtension(@NotNull T extension) {
    myExtensions.remove(extension);
  }

  @Override
  public @NotNull List<T> getExtensionList() {
    return List.copyOf(myExtensions);
  }

  @Override
  @SuppressWarnings("unchecked")
  public T @NotNull [] getExtensions() {
    List<T> list = getExtensionList();
    T[] result = (T[])Array.newInstance(componentType(list), list.size());
    return list.toArray(result);
  }

  private Class<?> componentType(List<T> list) {
    if (myExtensionClass != null) return myExtensionClass;
    if (list.isEmpty()) return Object.class;
    Class<?> first = list.get(0).getClass();
    ArrayDeque<Class<?>> queue = new ArrayDeque<>();
    queue.add(first);
    while (!queue.isEmpty()) {
      Class<?> candidate = queue.poll();
      if (list.stream().allMatch(candidate::isInstance)) return candidate;
      if (candidate.getSuperclass() != null) queue.add(candidate.getSuperclass());
      queue.addAll(List.of(candidate.getInterfaces()));
    }
    return Object.class;
  }
}
