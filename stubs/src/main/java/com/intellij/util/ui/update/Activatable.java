// Stand-in for the IDE platform's Activatable: told when a component is shown or hidden.
package com.intellij.util.ui.update;

public interface Activatable {
  default void showNotify() {
  }

  default void hideNotify() {
  }
}
