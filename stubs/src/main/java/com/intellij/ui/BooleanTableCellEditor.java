// Stand-in for the IDE platform's BooleanTableCellEditor: a check box cell editor.
package com.intellij.ui;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

public class BooleanTableCellEditor extends DefaultCellEditor {
  public BooleanTableCellEditor() {
    super(new JCheckBox());
    ((JCheckBox)getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
  }
}
