// Stand-in for the IDE platform's ColoredTextContainer: something text fragments and an icon are appended to.
package com.intellij.ui;

import javax.swing.Icon;

public interface ColoredTextContainer {
  void append(String fragment, SimpleTextAttributes attributes);

  default void append(String fragment, SimpleTextAttributes attributes, Object tag) {
    append(fragment, attributes);
  }

  Icon getIcon();

  void setIcon(Icon icon);

  String getToolTipText();

  void setToolTipText(String text);
}
