// Stand-in for the IDE platform's Disposable: something with a dispose() that Disposer calls.
package com.intellij.openapi;

@FunctionalInterface
public interface Disposable {
  void dispose();
}
