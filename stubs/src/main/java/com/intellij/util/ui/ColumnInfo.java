// Stand-in for the IDE platform's ColumnInfo: one table column: name, value, editing, renderer and editor.
package com.intellij.util.ui;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import java.util.Comparator;

/**
 * Defaults: not editable, no renderer, editor or comparator, width -1 and String column class.
 */
public abstract class ColumnInfo<Item, Aspect> {
  private final String name;

  public ColumnInfo(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public abstract Aspect valueOf(Item item);

  public boolean isCellEditable(Item item) {
    return false;
  }

  public void setValue(Item item, Aspect value) {
  }

  public TableCellRenderer getRenderer(Item item) {
    return null;
  }

  public TableCellEditor getEditor(Item item) {
    return null;
  }

  public Comparator<Item> getComparator() {
    return null;
  }

  public String getTooltipText() {
    return null;
  }

  public String getPreferredStringValue() {
    return null;
  }

  public String getMaxStringValue() {
    return null;
  }

  public int getWidth(JTable table) {
    return -1;
  }

  public Class<?> getColumnClass() {
    return String.class;
  }

  @Override
  public String toString() {
    return name;
  }
}
