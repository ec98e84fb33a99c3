// Stand-in for the IDE platform's CollectionComboBoxModel: a combo box model over a list, with a selected item.
package com.intellij.ui;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CollectionComboBoxModel<T> extends AbstractListModel<T> implements ComboBoxModel<T> {
  private final List<T> items;
  protected Object mySelection;

  public CollectionComboBoxModel() {
    items = new ArrayList<>();
  }

  public CollectionComboBoxModel(Collection<? extends T> items) {
    this(items, items.isEmpty() ? null : items.iterator().next());
  }

  public CollectionComboBoxModel(Collection<? extends T> items, T selection) {
    this.items = new ArrayList<>(items);
    mySelection = selection;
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
  public void setSelectedItem(Object item) {
    if (mySelection != item) {
      mySelection = item;
      fireContentsChanged(this, -1, -1);
    }
  }

  @Override
  public Object getSelectedItem() {
    return mySelection;
  }

  @SuppressWarnings("unchecked")
  public T getSelected() {
    return (T)mySelection;
  }

  public List<T> getItems() {
    return Collections.unmodifiableList(items);
  }

  public List<T> toList() {
    return new ArrayList<>(items);
  }

  public void add(T item) {
    items.add(item);
    fireIntervalAdded(this, items.size() - 1, items.size() - 1);
  }

  public void add(List<? extends T> newItems) {
    if (newItems.isEmpty()) return;
    int start = items.size();
    items.addAll(newItems);
    fireIntervalAdded(this, start, items.size() - 1);
  }

  public void addAll(int index, List<? extends T> newItems) {
    if (newItems.isEmpty()) return;
    items.addAll(index, newItems);
    fireIntervalAdded(this, index, index + newItems.size() - 1);
  }

  public void remove(T item) {
    int index = items.indexOf(item);
    if (index >= 0) {
      items.remove(index);
      fireIntervalRemoved(this, index, index);
    }
  }

  public void removeAll() {
    int size = items.size();
    if (size == 0) return;
    items.clear();
    fireIntervalRemoved(this, 0, size - 1);
  }

  public void replaceAll(List<? extends T> newItems) {
    items.clear();
    items.addAll(newItems);
    fireContentsChanged(this, 0, Math.max(0, items.size() - 1));
  }

  public boolean contains(T item) {
    return items.contains(item);
  }

  public void update() {
    fireContentsChanged(this, -1, -1);
  }
}
