// Stand-in for the IDE platform's ComboboxWithBrowseButton: a combo box with a browse button.
package com.intellij.ui;

import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.ComponentWithBrowseButton;

@SuppressWarnings("rawtypes")
public class ComboboxWithBrowseButton extends ComponentWithBrowseButton<ComboBox> {
  public ComboboxWithBrowseButton(ComboBox comboBox) {
    super(comboBox, null);
  }

  public ComboBox getComboBox() {
    return getChildComponent();
  }
}
