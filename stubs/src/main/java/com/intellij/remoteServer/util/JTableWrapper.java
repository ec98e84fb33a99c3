// Stand-in for the IDE platform's JTableWrapper: shows rows in a JTable through its columns.
package com.intellij.remoteServer.util;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import java.util.ArrayList;
import java.util.List;

public class JTableWrapper<T, C extends Column<T>> {
  private final JTable myTable;
  private final C[] myColumns;
  private List<T> myRows = new ArrayList<>();

  @SafeVarargs
  public JTableWrapper(JTable table, C... columns) {
    myTable = table;
    myColumns = columns;
    myTable.setModel(new AbstractTableModel() {
      @Override
      public int getRowCount() { return myRows.size(); }

      @Override
      public int getColumnCount() { return myColumns.length; }

      @Override
      public String getColumnName(int column) { return myColumns[column].getName(); }

      @Override
      public Class<?> getColumnClass(int column) { return myColumns[column].getValueClass(); }

      @Override
      public Object getValueAt(int row, int column) { return myColumns[column].getColumnValue(myRows.get(row)); }
    });
  }

  public void setInputRows(List<T> rows) {
    myRows = new ArrayList<>(rows);
    ((AbstractTableModel)myTable.getModel()).fireTableDataChanged();
  }
}
