// Stand-in for the IDE platform's ListTableModel: a table model over a list of items, one ColumnInfo per column.
package com.intellij.util.ui;

import javax.swing.table.AbstractTableModel;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows are read from and written to the given list itself, and each cell call goes to that
 * column's ColumnInfo with the row's item.
 */
public class ListTableModel<Item> extends AbstractTableModel {
  private ColumnInfo<Item, ?>[] columnInfos;
  private List<Item> items;

  @SafeVarargs
  public ListTableModel(ColumnInfo<Item, ?>... columnInfos) {
    this(columnInfos, new ArrayList<>());
  }

  public ListTableModel(ColumnInfo<Item, ?>[] columnInfos, List<Item> items) {
    this.columnInfos = columnInfos;
    this.items = items;
  }

  public ColumnInfo<Item, ?>[] getColumnInfos() {
    return columnInfos;
  }

  public void setColumnInfos(ColumnInfo<Item, ?>[] columnInfos) {
    this.columnInfos = columnInfos;
    fireTableStructureChanged();
  }

  public List<Item> getItems() {
    return items;
  }

  public void setItems(List<Item> items) {
    this.items = items;
    fireTableDataChanged();
  }

  public Item getRowValue(int row) {
    return items.get(row);
  }

  public int indexOf(Item item) {
    return items.indexOf(item);
  }

  public void addRow(Item item) {
    items.add(item);
    fireTableRowsInserted(items.size() - 1, items.size() - 1);
  }

  public void removeRow(int index) {
    items.remove(index);
    fireTableRowsDeleted(index, index);
  }

  @Override
  public int getRowCount() {
    return items.size();
  }

  @Override
  public int getColumnCount() {
    return columnInfos.length;
  }

  @Override
  public String getColumnName(int column) {
    return columnInfos[column].getName();
  }

  @Override
  public Class<?> getColumnClass(int column) {
    return columnInfos[column].getColumnClass();
  }

  @Override
  public Object getValueAt(int row, int column) {
    return columnInfos[column].valueOf(items.get(row));
  }

  @Override
  @SuppressWarnings("unchecked")
  public void setValueAt(Object value, int row, int column) {
    ((ColumnInfo<Item, Object>)columnInfos[column]).setValue(items.get(row), value);
    fireTableCellUpdated(row, column);
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    return columnInfos[column].isCellEditable(items.get(row));
  }
}
