// Stand-in for the IDE platform's ValidatingTableEditor: an editable table of items with a per-item validation message.
package com.intellij.util.ui;

import com.intellij.ui.table.TableView;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits copies made by cloneOf; validate is never called here, whereas the platform shows its
 * messages.
 */
public abstract class ValidatingTableEditor<Item> {
  private final TableView<Item> table = new TableView<>();
  private final JPanel contentPane = new JPanel(new BorderLayout());

  public ValidatingTableEditor() {
    contentPane.add(new JScrollPane(table), BorderLayout.CENTER);
  }

  protected abstract Item cloneOf(Item item);

  protected abstract Item createItem();

  protected String validate(Item item) {
    return null;
  }

  public void setModel(ColumnInfo<Item, ?>[] valueColumns, List<Item> items) {
    List<Item> copies = new ArrayList<>();
    for (Item item : items) copies.add(cloneOf(item));
    table.setModelAndUpdateColumns(new ListTableModel<>(valueColumns, copies));
  }

  public List<Item> getItems() {
    return table.getListTableModel().getItems();
  }

  public JComponent getContentPane() {
    return contentPane;
  }

  public TableView<Item> getTable() {
    return table;
  }

  public StatusText getEmptyText() {
    return table.getEmptyText();
  }

  public boolean getShowGrid() {
    return table.getShowHorizontalLines();
  }

  public void setShowGrid(boolean v) {
    table.setShowGrid(v);
  }
}
