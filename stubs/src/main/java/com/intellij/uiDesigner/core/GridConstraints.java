// Stand-in for the forms runtime's GridConstraints: cell, span, anchor, fill and size policies of a grid component.
package com.intellij.uiDesigner.core;

import java.awt.Dimension;

public class GridConstraints {
  public static final int FILL_NONE = 0;
  public static final int FILL_HORIZONTAL = 1;
  public static final int FILL_VERTICAL = 2;
  public static final int FILL_BOTH = 3;

  public static final int ANCHOR_CENTER = 0;
  public static final int ANCHOR_NORTH = 1;
  public static final int ANCHOR_SOUTH = 2;
  public static final int ANCHOR_EAST = 4;
  public static final int ANCHOR_WEST = 8;

  public static final int SIZEPOLICY_FIXED = 0;
  public static final int SIZEPOLICY_CAN_SHRINK = 1;
  public static final int SIZEPOLICY_CAN_GROW = 2;
  public static final int SIZEPOLICY_WANT_GROW = 4;

  final int row;
  final int column;
  final int rowSpan;
  final int colSpan;
  final int anchor;
  final int fill;
  final int hSizePolicy;
  final int vSizePolicy;
  final Dimension preferredSize;
  final int indent;

  public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill,
                         int HSizePolicy, int VSizePolicy,
                         Dimension minimumSize, Dimension preferredSize, Dimension maximumSize,
                         int indent, boolean useParentLayout) {
    this.row = row;
    this.column = column;
    this.rowSpan = rowSpan;
    this.colSpan = colSpan;
    this.anchor = anchor;
    this.fill = fill;
    this.hSizePolicy = HSizePolicy;
    this.vSizePolicy = VSizePolicy;
    this.preferredSize = preferredSize;
    this.indent = indent;
  }

  public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill,
                         int HSizePolicy, int VSizePolicy,
                         Dimension minimumSize, Dimension preferredSize, Dimension maximumSize) {
    this(row, column, rowSpan, colSpan, anchor, fill, HSizePolicy, VSizePolicy, minimumSize, preferredSize, maximumSize, 0, false);
  }
}
