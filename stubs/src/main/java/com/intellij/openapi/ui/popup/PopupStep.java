// Stand-in for the IDE platform's PopupStep: one step of a list popup.
package com.intellij.openapi.ui.popup;

public interface PopupStep<T> {
  PopupStep<?> FINAL_CHOICE = null;

  String getTitle();

  PopupStep<?> onChosen(T selectedValue, boolean finalChoice);

  boolean hasSubstep(T selectedValue);

  void canceled();

  boolean isMnemonicsNavigationEnabled();

  boolean isSpeedSearchEnabled();

  Runnable getFinalRunnable();
}
