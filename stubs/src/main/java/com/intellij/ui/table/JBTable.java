// Stand-in for the IDE platform's JBTable: a JTable with an empty-state text and a header switch.
package com.intellij.ui.table;

import com.intellij.util.ui.StatusText;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class JBTable extends JTable {
  private final StatusText emptyText = new StatusText();

  public JBTable() {
    super();
  }

  public JBTable(TableModel model) {
    super(model);
  }

  public StatusText getEmptyText() {
    return emptyText;
  }

  public void setShowColumns(boolean value) {
    if (!value) setTableHeader(null);
  }
}
