// Stand-in for the IDE platform's ComboboxSpeedSearch: selects the first item whose text contains the query.
package com.intellij.ui;

import com.intellij.ui.speedSearch.SpeedSearchSupply;

import javax.swing.JComboBox;
import java.util.function.Function;

public class ComboboxSpeedSearch<T> extends SpeedSearchSupply {
  private final JComboBox<T> comboBox;
  private final Function<? super T, String> toString;

  protected ComboboxSpeedSearch(JComboBox<T> comboBox, Function<? super T, String> toString) {
    this.comboBox = comboBox;
    this.toString = toString;
  }

  public static <T> ComboboxSpeedSearch<T> installSpeedSearch(JComboBox<T> comboBox, Function<? super T, String> toString) {
    ComboboxSpeedSearch<T> search = new ComboboxSpeedSearch<>(comboBox, toString);
    search.installSupplyTo(comboBox);
    return search;
  }

  /**
   * Plain case-sensitive substring match where the first hit wins; the platform speed search uses
   * its own fuzzy, case-insensitive matcher.
   */
  @Override
  public void findAndSelectElement(String searchQuery) {
    for (int i = 0; i < comboBox.getItemCount(); i++) {
      T item = comboBox.getItemAt(i);
      String text = item == null ? null : toString.apply(item);
      if (text != null && text.contains(searchQuery)) {
        comboBox.setSelectedIndex(i);
        return;
      }
    }
  }
}
