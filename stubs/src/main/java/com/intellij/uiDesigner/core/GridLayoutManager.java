// Stand-in for the forms runtime's GridLayoutManager: lays GridConstraints out through a GridBagLayout.
package com.intellij.uiDesigner.core;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager2;

public class GridLayoutManager implements LayoutManager2 {
  private final GridBagLayout delegate = new GridBagLayout();
  private final Insets margin;
  private final int hGap;
  private final int vGap;

  public GridLayoutManager(int rowCount, int columnCount) {
    this(rowCount, columnCount, new Insets(0, 0, 0, 0), -1, -1);
  }

  public GridLayoutManager(int rowCount, int columnCount, Insets margin, int hGap, int vGap) {
    this.margin = margin;
    this.hGap = hGap < 0 ? 5 : hGap;
    this.vGap = vGap < 0 ? 5 : vGap;
  }

  @Override
  public void addLayoutComponent(Component comp, Object constraints) {
    GridConstraints c = (GridConstraints)constraints;
    GridBagConstraints g = new GridBagConstraints();
    g.gridx = c.column;
    g.gridy = c.row;
    g.gridwidth = c.colSpan;
    g.gridheight = c.rowSpan;
    g.weightx = (c.hSizePolicy & GridConstraints.SIZEPOLICY_WANT_GROW) != 0 ? 1.0 : 0.0;
    g.weighty = (c.vSizePolicy & GridConstraints.SIZEPOLICY_WANT_GROW) != 0 ? 1.0 : 0.0;
    g.fill = switch (c.fill) {
      case GridConstraints.FILL_HORIZONTAL -> GridBagConstraints.HORIZONTAL;
      case GridConstraints.FILL_VERTICAL -> GridBagConstraints.VERTICAL;
      case GridConstraints.FILL_BOTH -> GridBagConstraints.BOTH;
      default -> GridBagConstraints.NONE;
    };
    boolean north = (c.anchor & GridConstraints.ANCHOR_NORTH) != 0;
    boolean south = (c.anchor & GridConstraints.ANCHOR_SOUTH) != 0;
    boolean east = (c.anchor & GridConstraints.ANCHOR_EAST) != 0;
    boolean west = (c.anchor & GridConstraints.ANCHOR_WEST) != 0;
    g.anchor = north ? (west ? GridBagConstraints.NORTHWEST : east ? GridBagConstraints.NORTHEAST : GridBagConstraints.NORTH)
             : south ? (west ? GridBagConstraints.SOUTHWEST : east ? GridBagConstraints.SOUTHEAST : GridBagConstraints.SOUTH)
             : west ? GridBagConstraints.WEST : east ? GridBagConstraints.EAST : GridBagConstraints.CENTER;
    g.insets = new Insets(c.row == 0 ? 0 : vGap / 2, c.column == 0 ? c.indent : hGap / 2 + c.indent, 0, 0);
    delegate.addLayoutComponent(comp, g);
  }

  @Override
  public void addLayoutComponent(String name, Component comp) {
  }

  @Override
  public void removeLayoutComponent(Component comp) {
    delegate.removeLayoutComponent(comp);
  }

  private Dimension withMargin(Dimension d) {
    return new Dimension(d.width + margin.left + margin.right, d.height + margin.top + margin.bottom);
  }

  @Override
  public Dimension preferredLayoutSize(Container parent) {
    return withMargin(delegate.preferredLayoutSize(parent));
  }

  @Override
  public Dimension minimumLayoutSize(Container parent) {
    return withMargin(delegate.minimumLayoutSize(parent));
  }

  @Override
  public Dimension maximumLayoutSize(Container target) {
    return delegate.maximumLayoutSize(target);
  }

  @Override
  public float getLayoutAlignmentX(Container target) {
    return delegate.getLayoutAlignmentX(target);
  }

  @Override
  public float getLayoutAlignmentY(Container target) {
    return delegate.getLayoutAlignmentY(target);
  }

  @Override
  public void invalidateLayout(Container target) {
    delegate.invalidateLayout(target);
  }

  @Override
  public void layoutContainer(Container parent) {
    delegate.layoutContainer(parent);
  }
}
