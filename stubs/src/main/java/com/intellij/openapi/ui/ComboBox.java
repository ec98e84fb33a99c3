// Stand-in for the IDE platform's ComboBox: a JComboBox (renderer typed loosely, as Kotlin callers set it through raw combos); a browsable editor makes it editable.
package com.intellij.openapi.ui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.ListCellRenderer;
import java.awt.Dimension;

public class ComboBox<E> extends JComboBox<E> {
  public ComboBox() {
    super();
  }

  public ComboBox(ComboBoxModel<E> model) {
    super(model);
  }

  public ComboBox(E[] items) {
    super(items);
  }

  /**
   * The width is ignored here; the platform class uses it as the minimum and preferred width, as
   * setMinimumAndPreferredWidth does.
   */
  public ComboBox(int width) {
    super();
  }

  public ComboBox(ComboBoxModel<E> model, int width) {
    super(model);
  }

  @Override
  @SuppressWarnings({"rawtypes", "unchecked"})
  public void setRenderer(ListCellRenderer renderer) {
    super.setRenderer(renderer);
  }

  @Override
  @SuppressWarnings("rawtypes")
  public ListCellRenderer getRenderer() {
    return super.getRenderer();
  }

  public void setMinimumAndPreferredWidth(int width) {
    setMinimumSize(new Dimension(width, getMinimumSize().height));
    setPreferredSize(new Dimension(width, getPreferredSize().height));
  }

  public void initBrowsableEditor(Runnable browseAction, com.intellij.openapi.Disposable parentDisposable) {
    setEditable(true);
  }

  public E getItem() {
    @SuppressWarnings("unchecked") E item = (E)getSelectedItem();
    return item;
  }

  public void setItem(E item) {
    setSelectedItem(item);
  }
}
