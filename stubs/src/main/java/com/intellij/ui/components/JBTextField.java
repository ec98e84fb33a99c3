// Stand-in for the IDE platform's JBTextField: a JTextField with an empty-state text.
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;

import javax.swing.JTextField;

public class JBTextField extends JTextField {
  private final StatusText emptyText = new StatusText();

  public JBTextField() {
    super();
  }

  public JBTextField(int columns) {
    super(columns);
  }

  public JBTextField(String text) {
    super(text);
  }

  public JBTextField(String text, int columns) {
    super(text, columns);
  }

  public StatusText getEmptyText() {
    return emptyText;
  }
}
