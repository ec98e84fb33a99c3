// Stand-in for the IDE platform's DataKey: a typed name under which a DataContext holds a value.
package com.intellij.openapi.actionSystem;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class DataKey<T> {
  private static final ConcurrentMap<String, DataKey<?>> ourKeys = new ConcurrentHashMap<>();
  private final String myName;

  private DataKey(String name) { myName = name; }

  @SuppressWarnings("unchecked")
  public static <T> DataKey<T> create(String name) { return (DataKey<T>)ourKeys.computeIfAbsent(name, DataKey::new); }

  public String getName() { return myName; }

  public boolean is(String dataId) { return myName.equals(dataId); }

  public T getData(DataContext dataContext) { return dataContext.getData(this); }

  @Override
  public String toString() { return myName; }
}
