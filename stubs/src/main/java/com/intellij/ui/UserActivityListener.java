// Stand-in for the IDE platform's UserActivityListener: told when the user changes a watched component.
package com.intellij.ui;

@FunctionalInterface
public interface UserActivityListener {
  void stateChanged();
}
