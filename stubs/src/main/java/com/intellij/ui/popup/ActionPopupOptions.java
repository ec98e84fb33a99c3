// Stand-in for the IDE platform's ActionPopupOptions: options of an action group popup (none are kept).
package com.intellij.ui.popup;

public final class ActionPopupOptions {
  private static final ActionPopupOptions EMPTY = new ActionPopupOptions();

  private ActionPopupOptions() {
  }

  public static ActionPopupOptions empty() {
    return EMPTY;
  }
}
