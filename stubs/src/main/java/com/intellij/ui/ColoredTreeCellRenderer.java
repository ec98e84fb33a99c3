// Stand-in for the IDE platform's ColoredTreeCellRenderer: a tree cell renderer built from coloured fragments.
package com.intellij.ui;

import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import java.awt.Component;

public abstract class ColoredTreeCellRenderer extends SimpleColoredComponent implements TreeCellRenderer {
  @Override
  public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                      boolean leaf, int row, boolean hasFocus) {
    // Only the font is set; the platform renderer also applies selection colours.
    clear();
    setFont(tree.getFont());
    customizeCellRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
    return this;
  }

  public abstract void customizeCellRenderer(JTree tree, Object value, boolean selected, boolean expanded,
                                             boolean leaf, int row, boolean hasFocus);
}
