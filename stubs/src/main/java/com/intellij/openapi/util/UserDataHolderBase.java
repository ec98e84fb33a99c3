// Stand-in for the IDE platform's UserDataHolderBase: a thread-safe map of user data.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class UserDataHolderBase implements UserDataHolderEx {
  private final ConcurrentHashMap<Key<?>, Object> myUserData = new ConcurrentHashMap<>();

  @Override
  @SuppressWarnings("unchecked")
  public <T> @Nullable T getUserData(@NotNull Key<T> key) {
    return (T)myUserData.get(key);
  }

  @Override
  public <T> void putUserData(@NotNull Key<T> key, @Nullable T value) {
    if (value == null) myUserData.remove(key);
    else myUserData.put(key, value);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> @NotNull T putUserDataIfAbsent(@NotNull Key<T> key, @NotNull T value) {
    Object old = myUserData.putIfAbsent(key, value);
    return old == null ? value : (T)old;
  }

  @Override
  public <T> boolean replace(@NotNull Key<T> key, @Nullable T oldValue, @Nullable T newValue) {
    synchronized (myUserData) {
      if (!Objects.equals(myUserData.get(key), oldValue)) return false;
      putUserData(key, newValue);
      return true;
    }
  }

  public void clearUserData() {
    myUserData.clear();
  }
}
