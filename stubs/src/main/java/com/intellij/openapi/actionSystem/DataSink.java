// Stand-in for the IDE platform's DataSink: receives the values a UI component offers.
package com.intellij.openapi.actionSystem;

public interface DataSink {
  <T> void set(DataKey<T> key, T data);
}
