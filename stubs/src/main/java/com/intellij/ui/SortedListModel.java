// Stand-in for the IDE platform's SortedListModel: a list model kept sorted by a comparator.
package com.intellij.ui;

import javax.swing.AbstractListModel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class SortedListModel<T> extends AbstractListModel<T> {
  private final Comparator<? super T> comparator;
  private final List<T> items = new ArrayList<>();

  public SortedListModel(Comparator<? super T> comparator) {
    this.comparator = comparator;
  }

  public int add(T item) {
    int index = 0;
    while (index < items.size() && comparator.compare(items.get(index), item) <= 0) index++;
    items.add(index, item);
    fireIntervalAdded(this, index, index);
    return index;
  }

  public void addAll(Collection<? extends T> newItems) {
    for (T item : newItems) add(item);
  }

  public void remove(T item) {
    int index = items.indexOf(item);
    if (index >= 0) {
      items.remove(index);
      fireIntervalRemoved(this, index, index);
    }
  }

  public void clear() {
    int size = items.size();
    if (size == 0) return;
    items.clear();
    fireIntervalRemoved(this, 0, size - 1);
  }

  public T get(int index) {
    return items.get(index);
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
}
