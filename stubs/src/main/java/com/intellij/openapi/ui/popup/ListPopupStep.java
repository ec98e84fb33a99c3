// Stand-in for the IDE platform's ListPopupStep: a popup step over a list of values.
package com.intellij.openapi.ui.popup;

import javax.swing.Icon;
import java.util.List;

public interface ListPopupStep<T> extends PopupStep<T> {
  List<T> getValues();

  boolean isSelectable(T value);

  Icon getIconFor(T value);

  String getTextFor(T value);

  int getDefaultOptionIndex();
}
