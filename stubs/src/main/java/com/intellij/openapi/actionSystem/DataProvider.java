// Stand-in for the IDE platform's DataProvider: answers data ids for a component.
package com.intellij.openapi.actionSystem;

@FunctionalInterface
public interface DataProvider {
  Object getData(String dataId);
}
