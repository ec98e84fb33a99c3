/*
 * Provides a generic item table with add, edit and remove toolbar buttons over a working list that
 * setItems must supply before any button is used. Add runs showDialogAndGetResult on a fresh item,
 * while edit runs it on a clone. An item enters the list only when the dialog result is true,
 * after which the table is refreshed and the affected row is selected again. The isEditable hook
 * greys out row text and disables edit and remove while any selected row is locked.
 */
package com.intellij.docker.settings;

import com.intellij.remoteServer.util.Column;
import com.intellij.remoteServer.util.JTableWrapper;
import com.intellij.ui.AnActionButtonUpdater;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.table.JBTable;
import com.intellij.util.ui.NamedColorUtil;
import com.intellij.util.ui.UIUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NotNull;

public abstract class TableWithCardEditor<T, C extends Column<T>> {
  private final JBTable myTable = new JBTable() {
    @Override
    @NotNull
    public Component prepareRenderer(@NotNull TableCellRenderer renderer, int row, int column) {
      // Only DefaultTableCellRenderer instances are recoloured. Other renderers, such as checkbox
      // cells, keep their own colours.
      if (renderer instanceof DefaultTableCellRenderer) {
        ((DefaultTableCellRenderer)renderer).setForeground(isEditable(row) ? UIUtil.getActiveTextColor() : NamedColorUtil.getInactiveTextColor());
      }

      return super.prepareRenderer(renderer, row, column);
    }
  };

  private final JTableWrapper<T, C> myTableWrapper;
  protected final JPanel panel;
  private List<T> myItems;

  public TableWithCardEditor(C[] columns) {
    myTableWrapper = new JTableWrapper<>(myTable, columns);
    AnActionButtonUpdater editActionUpdater = e -> {
      // A single locked row in a multi-row selection disables both edit and remove. An empty
      // selection enables them, and the actions then return early on -1.
      for (int row : myTable.getSelectedRows()) if (!isEditable(row)) return false;
      return true;
    };
    panel = ToolbarDecorator.createDecorator(myTable)
      .setAddAction(button -> addItem())
      .setEditAction(button -> editItem())
      .setRemoveAction(button -> removeItem())
      .setEditActionUpdater(editActionUpdater)
      .setRemoveActionUpdater(editActionUpdater)
      .createPanel();
    // Only the preferred height is fixed, at 200.
    panel.setPreferredSize(new Dimension(-1, 200));
  }

  protected boolean isEditable(int row) {
    return true;
  }

  protected void setShowGrid(boolean showGrid) {
    myTable.setShowGrid(showGrid);
  }

  public JPanel getPanel() {
    return panel;
  }

  private void addItem() {
    T newItem = createItem();
    // If the dialog is cancelled, the new item is discarded and the list is untouched.
    if (!showDialogAndGetResult(newItem)) return;
    myItems.add(newItem);
    // New items are always appended, so the last index is the row to select.
    update(myItems.size() - 1);
  }

  private void editItem() {
    // getSelectedRow gives the first selected row, so with several rows selected only that one is
    // edited.
    int editedRow = myTable.getSelectedRow();
    if (editedRow == -1) return;
    T item = myItems.get(editedRow);

    // The clone is edited, so a cancelled dialog leaves the original item unchanged. On success
    // the clone replaces the original in the same slot.
    T clone = cloneItem(item);
    if (!showDialogAndGetResult(clone)) return;

    myItems.set(editedRow, clone);
    update(editedRow);
  }

  private void removeItem() {
    int selected = myTable.getSelectedRow();
    if (selected == -1) return;

    // Only the first selected row is removed. The refresh afterwards sets no selection.
    myItems.remove(selected);
    update();
  }

  private void update() {
    // All rows are pushed to the wrapper again on every change, not just the changed one.
    myTableWrapper.setInputRows(myItems);
  }

  private void update(int selected) {
    update();
    // Selection is set after the rows are reloaded so that it applies to the refreshed table.
    myTable.getSelectionModel().setSelectionInterval(selected, selected);
  }

  public void setEnabled(boolean enabled) {
    myTable.setEnabled(enabled);
  }

  public void setItems(List<T> items) {
    // The caller's list is copied, so add, edit and remove never change it.
    myItems = new ArrayList<>(items);
    update();
  }

  public List<T> getItems() {
    // This returns the working list itself, not a copy, and it is null until setItems is called.
    return myItems;
  }

  protected abstract T createItem();

  protected abstract T cloneItem(T item);

  protected abstract boolean showDialogAndGetResult(T item);
}
