// Stand-in for the IDE platform's Tree: a JTree with a busy flag.
package com.intellij.ui.treeStructure;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

public class Tree extends JTree {
  private boolean paintBusy;

  public Tree() {
    super();
  }

  public Tree(TreeModel treeModel) {
    super(treeModel);
  }

  public Tree(TreeNode root) {
    super(root);
  }

  public void setPaintBusy(boolean paintBusy) {
    this.paintBusy = paintBusy;
  }

  public boolean isPaintBusy() {
    return paintBusy;
  }
}
