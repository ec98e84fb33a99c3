// Stand-in for the IDE platform's DefaultTreeExpander: expands and collapses all rows of a JTree.
package com.intellij.ide;

import javax.swing.JTree;

public class DefaultTreeExpander implements TreeExpander {
  private final JTree myTree;

  public DefaultTreeExpander(JTree tree) { myTree = tree; }

  @Override
  public void expandAll() {
    for (int row = 0; row < myTree.getRowCount(); row++) myTree.expandRow(row);
  }

  @Override
  public boolean canExpand() { return myTree.isShowing(); }

  @Override
  public void collapseAll() {
    for (int row = myTree.getRowCount() - 1; row >= 0; row--) myTree.collapseRow(row);
  }

  @Override
  public boolean canCollapse() { return myTree.isShowing(); }
}
