// Stand-in for the IDE platform's SimpleListCellRenderer: a label-based list cell renderer.
package com.intellij.ui;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import java.awt.Component;
import java.util.function.Function;

public abstract class SimpleListCellRenderer<T> extends JLabel implements ListCellRenderer<T> {
  public static <T> SimpleListCellRenderer<T> create(String nullValue, Function<? super T, String> getText) {
    return new SimpleListCellRenderer<>() {
      @Override
      public void customize(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
        setText(value == null ? nullValue : getText.apply(value));
      }
    };
  }

  @Override
  public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
    // Only the icon and text are reset; unlike the platform renderer, selection and focus colours
    // are never applied.
    setIcon(null);
    setText(null);
    customize(list, value, index, selected, hasFocus);
    return this;
  }

  public abstract void customize(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus);
}
