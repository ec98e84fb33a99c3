// Stand-in for the IDE platform's DataContext: the values (selection, project...) an action sees, by data id.
package com.intellij.openapi.actionSystem;

@FunctionalInterface
public interface DataContext {
  DataContext EMPTY_CONTEXT = dataId -> null;

  Object getData(String dataId);

  @SuppressWarnings("unchecked")
  default <T> T getData(DataKey<T> key) { return (T)getData(key.getName()); }
}
