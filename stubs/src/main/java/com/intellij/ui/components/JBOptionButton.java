// Stand-in for the IDE platform's JBOptionButton: a JButton for a main action with extra options.
package com.intellij.ui.components;

import javax.swing.Action;
import javax.swing.JButton;

public class JBOptionButton extends JButton {
  private Action[] options;
  private boolean addSeparator = true;

  public JBOptionButton(Action action, Action[] options) {
    super(action);
    this.options = options;
  }

  public Action[] getOptions() {
    return options;
  }

  public void setOptions(Action[] options) {
    this.options = options;
  }

  public boolean isAddSeparator() {
    return addSeparator;
  }

  public void setAddSeparator(boolean addSeparator) {
    this.addSeparator = addSeparator;
  }
}
