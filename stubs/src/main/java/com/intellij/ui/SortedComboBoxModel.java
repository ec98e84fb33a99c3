// Stand-in for the IDE platform's SortedComboBoxModel: a combo box model kept sorted by a comparator.
package com.intellij.ui;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class SortedComboBoxModel<T> extends AbstractListModel<T> implements ComboBoxModel<T> {
  private final Comparator<? super T> comparator;
  private final List<T> items = new ArrayList<>();
  private T selected;

  public SortedComboBoxModel(Comparator<? super T> comparator) {
    this.comparator = comparator;
  }

  public void add(T item) {
    int index = 0;
    while (index < items.size() && comparator.compare(items.get(index), item) <= 0) index++;
    items.add(index, item);
    fireIntervalAdded(this, index, index);
  }

  public void addAll(Collection<? extends T> newItems) {
    for (T item : newItems) add(item);
  }

  public void clear() {
    int size = items.size();
    if (size == 0) return;
    items.clear();
    fireIntervalRemoved(this, 0, size - 1);
  }

  public List<T> getItems() {
    return new ArrayList<>(items);
  }

  @Override
  public int getSize() {
    return items.size();
  }

  @Override
  public T getElementAt(int index) {
    return items.get(index);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void setSelectedItem(Object item) {
    selected = (T)item;
    fireContentsChanged(this, -1, -1);
  }

  @Override
  public T getSelectedItem() {
    return selected;
  }
}
