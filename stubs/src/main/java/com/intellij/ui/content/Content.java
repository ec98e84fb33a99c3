// Stand-in for the IDE platform's Content: a component shown as a tab of a content manager.
package com.intellij.ui.content;

import javax.swing.JComponent;

public interface Content extends com.intellij.openapi.Disposable {
  JComponent getComponent();

  void setComponent(JComponent component);

  String getDisplayName();

  void setDisplayName(String displayName);

  boolean isCloseable();

  void setCloseable(boolean closeable);

  ContentManager getManager();

  boolean isSelected();
}
