// Stand-in for the IDE platform's Column: a named table column reading a value from a row.
package com.intellij.remoteServer.util;

public abstract class Column<T> {
  private final String myName;

  public Column(String name) { myName = name; }

  public String getName() { return myName; }

  public abstract Object getColumnValue(T item);

  public Class<?> getValueClass() { return Object.class; }

  public boolean needPack() { return false; }
}
