// Stand-in for the IDE platform's BaseListPopupStep: a list popup step over given values; doFinalStep keeps the runnable to run once the popup closes.
package com.intellij.openapi.ui.popup.util;

import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.openapi.ui.popup.PopupStep;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

public class BaseListPopupStep<T> implements ListPopupStep<T> {
  private final String title;
  private final List<T> values;
  private int defaultOptionIndex = -1;
  private Runnable finalRunnable;

  public BaseListPopupStep() {
    this(null, new ArrayList<>());
  }

  public BaseListPopupStep(String title, List<? extends T> values) {
    this.title = title;
    this.values = new ArrayList<>(values);
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public List<T> getValues() {
    return values;
  }

  @Override
  public PopupStep<?> onChosen(T selectedValue, boolean finalChoice) {
    return FINAL_CHOICE;
  }

  @Override
  public boolean hasSubstep(T selectedValue) {
    return false;
  }

  @Override
  public void canceled() {
  }

  @Override
  public boolean isMnemonicsNavigationEnabled() {
    return false;
  }

  @Override
  public boolean isSpeedSearchEnabled() {
    return false;
  }

  @Override
  public boolean isSelectable(T value) {
    return true;
  }

  @Override
  public Icon getIconFor(T value) {
    return null;
  }

  @Override
  public String getTextFor(T value) {
    return String.valueOf(value);
  }

  @Override
  public int getDefaultOptionIndex() {
    return defaultOptionIndex;
  }

  public void setDefaultOptionIndex(int index) {
    defaultOptionIndex = index;
  }

  public PopupStep<?> doFinalStep(Runnable runnable) {
    finalRunnable = runnable;
    return FINAL_CHOICE;
  }

  @Override
  public Runnable getFinalRunnable() {
    return finalRunnable;
  }
}
