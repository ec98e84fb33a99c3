// Stand-in for the IDE platform's StatusText: the text a component shows when it is empty, kept as plain fragments.
package com.intellij.util.ui;

import com.intellij.ui.SimpleTextAttributes;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only fragment text and skips null text, dropping the attributes and click listeners the
 * platform renders.
 */
public class StatusText {
  public static final SimpleTextAttributes DEFAULT_ATTRIBUTES = SimpleTextAttributes.GRAYED_ATTRIBUTES;

  private final List<String> fragments = new ArrayList<>();

  public String getText() {
    return String.join("", fragments);
  }

  public StatusText setText(String text) {
    clear();
    return appendText(text);
  }

  public StatusText setText(String text, SimpleTextAttributes attrs) {
    clear();
    return appendText(text, attrs);
  }

  public StatusText clear() {
    fragments.clear();
    return this;
  }

  public StatusText appendText(String text) {
    return appendText(text, DEFAULT_ATTRIBUTES);
  }

  public StatusText appendText(String text, SimpleTextAttributes attrs) {
    return appendText(text, attrs, null);
  }

  public StatusText appendText(String text, SimpleTextAttributes attrs, ActionListener listener) {
    if (text != null) fragments.add(text);
    return this;
  }

  @Override
  public String toString() {
    return getText();
  }
}
