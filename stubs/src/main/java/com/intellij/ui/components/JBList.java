// Stand-in for the IDE platform's JBList: a JList with an empty-state text and a copy hook.
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;
import java.util.Collection;

public class JBList<E> extends JList<E> {
  private final StatusText emptyText = new StatusText();

  public JBList() {
    super();
  }

  public JBList(ListModel<E> dataModel) {
    super(dataModel);
  }

  @SafeVarargs
  public JBList(E... listData) {
    super(listData);
  }

  public JBList(Collection<? extends E> items) {
    super(toModel(items));
  }

  private static <E> ListModel<E> toModel(Collection<? extends E> items) {
    DefaultListModel<E> model = new DefaultListModel<>();
    model.addAll(items);
    return model;
  }

  public StatusText getEmptyText() {
    return emptyText;
  }

  /**
   * Does nothing here; the platform's list copies the selected items to the clipboard.
   */
  protected void doCopyToClipboardAction() {
  }
}
