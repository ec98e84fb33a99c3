// Stand-in for the IDE platform's AddEditRemovePanel: a table of items with add/edit/remove hooks.
package com.intellij.ui;

import com.intellij.ui.table.JBTable;
import com.intellij.util.ui.StatusText;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

public abstract class AddEditRemovePanel<T> extends JPanel {
  private final TableModel<T> model;
  private final List<T> data;
  private final JBTable table;
  private final AbstractTableModel tableModel;

  public AddEditRemovePanel(TableModel<T> model, List<T> data) {
    this(model, data, null);
  }

  /**
   * The label is ignored and no add, edit or remove toolbar is built, unlike the platform panel;
   * here only doAdd reaches the hooks.
   */
  public AddEditRemovePanel(TableModel<T> model, List<T> data, String label) {
    super(new BorderLayout());
    this.model = model;
    this.data = data;
    tableModel = new AbstractTableModel() {
      @Override
      public int getRowCount() {
        return AddEditRemovePanel.this.data.size();
      }

      @Override
      public int getColumnCount() {
        return AddEditRemovePanel.this.model.getColumnCount();
      }

      @Override
      public String getColumnName(int column) {
        return AddEditRemovePanel.this.model.getColumnName(column);
      }

      @Override
      public Object getValueAt(int row, int column) {
        return AddEditRemovePanel.this.model.getField(AddEditRemovePanel.this.data.get(row), column);
      }
    };
    table = new JBTable(tableModel);
    add(new JScrollPane(table), BorderLayout.CENTER);
  }

  protected String getLabelText() {
    return null;
  }

  protected abstract T addItem();

  protected abstract boolean removeItem(T o);

  protected abstract T editItem(T o);

  public void doAdd() {
    T item = addItem();
    if (item != null) {
      data.add(item);
      tableModel.fireTableDataChanged();
    }
  }

  public JBTable getTable() {
    return table;
  }

  public StatusText getEmptyText() {
    return table.getEmptyText();
  }

  public List<T> getData() {
    return new ArrayList<>(data);
  }

  public void setData(List<T> newData) {
    data.clear();
    data.addAll(newData);
    tableModel.fireTableDataChanged();
  }

  public abstract static class TableModel<T> {
    public abstract int getColumnCount();

    public abstract String getColumnName(int columnIndex);

    public abstract Object getField(T o, int columnIndex);
  }
}
