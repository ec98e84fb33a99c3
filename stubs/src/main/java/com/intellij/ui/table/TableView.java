// Stand-in for the IDE platform's TableView: a sortable JBTable over a ListTableModel, using each column's renderer and editor.
package com.intellij.ui.table;

import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;
import java.util.ArrayList;
import java.util.List;

public class TableView<Item> extends JBTable {
  public TableView() {
    this(new ListTableModel<>());
  }

  public TableView(ListTableModel<Item> model) {
    super(model);
    setModelAndUpdateColumns(model);
  }

  public void setModelAndUpdateColumns(ListTableModel<Item> model) {
    setModel(model);
    TableRowSorter<ListTableModel<Item>> sorter = new TableRowSorter<>(model);
    setRowSorter(sorter);
  }

  @SuppressWarnings("unchecked")
  public ListTableModel<Item> getListTableModel() {
    return (ListTableModel<Item>)getModel();
  }

  public List<Item> getItems() {
    return getListTableModel().getItems();
  }

  public Item getSelectedObject() {
    int row = getSelectedRow();
    return row < 0 ? null : getListTableModel().getRowValue(convertRowIndexToModel(row));
  }

  public List<Item> getSelectedObjects() {
    List<Item> result = new ArrayList<>();
    for (int row : getSelectedRows()) {
      result.add(getListTableModel().getRowValue(convertRowIndexToModel(row)));
    }
    return result;
  }

  public void setSelection(java.util.Collection<? extends Item> selection) {
    clearSelection();
    List<Item> items = getItems();
    for (Item item : selection) {
      int modelRow = items.indexOf(item);
      if (modelRow < 0) continue;
      int viewRow = convertRowIndexToView(modelRow);
      if (viewRow >= 0) addRowSelectionInterval(viewRow, viewRow);
    }
  }

  @Override
  public TableCellRenderer getCellRenderer(int row, int column) {
    Item item = getListTableModel().getRowValue(convertRowIndexToModel(row));
    TableCellRenderer renderer = getListTableModel().getColumnInfos()[convertColumnIndexToModel(column)].getRenderer(item);
    return renderer != null ? renderer : super.getCellRenderer(row, column);
  }

  @Override
  public TableCellEditor getCellEditor(int row, int column) {
    Item item = getListTableModel().getRowValue(convertRowIndexToModel(row));
    TableCellEditor editor = getListTableModel().getColumnInfos()[convertColumnIndexToModel(column)].getEditor(item);
    return editor != null ? editor : super.getCellEditor(row, column);
  }
}
