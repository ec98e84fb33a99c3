// Stand-in for the IDE platform's HorizontalLayout: lays children out left to right; the LEFT/RIGHT constraints are accepted and ignored.
package com.intellij.ui.components.panels;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;

public class HorizontalLayout implements LayoutManager {
  public static final String LEFT = "LEFT";
  public static final String RIGHT = "RIGHT";

  private final FlowLayout delegate;

  public HorizontalLayout(int gap) {
    // FlowLayout wraps children onto new rows when space runs out; the platform's layout keeps one
    // row.
    delegate = new FlowLayout(FlowLayout.LEFT, gap, 0);
  }

  @Override
  public void addLayoutComponent(String name, Component comp) {
  }

  @Override
  public void removeLayoutComponent(Component comp) {
  }

  @Override
  public Dimension preferredLayoutSize(Container parent) {
    return delegate.preferredLayoutSize(parent);
  }

  @Override
  public Dimension minimumLayoutSize(Container parent) {
    return delegate.minimumLayoutSize(parent);
  }

  @Override
  public void layoutContainer(Container parent) {
    delegate.layoutContainer(parent);
  }
}
