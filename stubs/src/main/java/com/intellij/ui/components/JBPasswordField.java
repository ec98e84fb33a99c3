// Stand-in for the IDE platform's JBPasswordField: a JPasswordField with an empty-state text.
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;

import javax.swing.JPasswordField;

public class JBPasswordField extends JPasswordField {
  private final StatusText emptyText = new StatusText();

  public JBPasswordField() {
    super();
  }

  public StatusText getEmptyText() {
    return emptyText;
  }
}
