// Stand-in for the IDE platform's ContentImpl: a plain content with a component and a name.
package com.intellij.ui.content.impl;

import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;

import javax.swing.JComponent;

public class ContentImpl implements Content {
  private JComponent component;
  private String displayName;
  private boolean closeable = true;
  private ContentManager manager;

  /**
   * isPinnable is ignored; the platform's content keeps it as its pinnable flag.
   */
  public ContentImpl(JComponent component, String displayName, boolean isPinnable) {
    this.component = component;
    this.displayName = displayName;
  }

  @Override
  public JComponent getComponent() {
    return component;
  }

  @Override
  public void setComponent(JComponent component) {
    this.component = component;
  }

  @Override
  public String getDisplayName() {
    return displayName;
  }

  @Override
  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  @Override
  public boolean isCloseable() {
    return closeable;
  }

  @Override
  public void setCloseable(boolean closeable) {
    this.closeable = closeable;
  }

  @Override
  public ContentManager getManager() {
    return manager;
  }

  public void setManager(ContentManager manager) {
    this.manager = manager;
  }

  @Override
  public boolean isSelected() {
    return manager != null && manager.getSelectedContent() == this;
  }

  @Override
  public void dispose() {
  }

  @Override
  public String toString() {
    return displayName;
  }
}
