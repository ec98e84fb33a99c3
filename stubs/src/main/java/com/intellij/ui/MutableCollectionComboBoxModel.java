// Stand-in for the IDE platform's MutableCollectionComboBoxModel: a CollectionComboBoxModel with addItem.
package com.intellij.ui;

import java.util.Collection;

public class MutableCollectionComboBoxModel<T> extends CollectionComboBoxModel<T> {
  public MutableCollectionComboBoxModel() {
    super();
  }

  public MutableCollectionComboBoxModel(Collection<? extends T> items) {
    super(items);
  }

  public void addItem(T item) {
    add(item);
  }
}
