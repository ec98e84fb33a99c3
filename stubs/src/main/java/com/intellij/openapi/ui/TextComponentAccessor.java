// Stand-in for the IDE platform's TextComponentAccessor: reads and writes the whole text of a field or combo box.
package com.intellij.openapi.ui;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public interface TextComponentAccessor<T> {
  String getText(T component);

  void setText(T component, String text);

  TextComponentAccessor<JTextField> TEXT_FIELD_WHOLE_TEXT = new TextComponentAccessor<>() {
    @Override
    public String getText(JTextField component) {
      return component.getText();
    }

    @Override
    public void setText(JTextField component, String text) {
      component.setText(text);
    }
  };

  TextComponentAccessor<JComboBox<String>> STRING_COMBOBOX_WHOLE_TEXT = new TextComponentAccessor<>() {
    @Override
    public String getText(JComboBox<String> component) {
      Object item = component.isEditable() ? component.getEditor().getItem() : component.getSelectedItem();
      return item == null ? "" : item.toString();
    }

    @Override
    public void setText(JComboBox<String> component, String text) {
      component.setSelectedItem(text);
    }
  };
}
