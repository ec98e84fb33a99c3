// Stand-in for the IDE platform's CheckboxTreeBase: a tree of CheckedTreeNodes whose check state follows a CheckPolicy.
package com.intellij.ui;

import com.intellij.ui.treeStructure.Tree;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class CheckboxTreeBase extends Tree {
  private final CheckPolicy checkPolicy;

  public CheckboxTreeBase(CheckedTreeNode root, CheckPolicy checkPolicy) {
    super(new DefaultTreeModel(root));
    this.checkPolicy = checkPolicy;
  }

  public void setNodeState(CheckedTreeNode node, boolean checked) {
    node.setChecked(checked);
    if (checked ? checkPolicy.checkChildrenWithCheckedParent : checkPolicy.uncheckChildrenWithUncheckedParent) {
      for (int i = 0; i < node.getChildCount(); i++) {
        TreeNode child = node.getChildAt(i);
        if (child instanceof CheckedTreeNode) setChildrenState((CheckedTreeNode)child, checked);
      }
    }
    TreeNode parent = node.getParent();
    if (parent instanceof CheckedTreeNode) {
      if (!checked && checkPolicy.uncheckParentWithUncheckedChild) {
        setParentState((CheckedTreeNode)parent, false);
      }
      else if (checked && checkPolicy.checkParentWithCheckedChild) {
        setParentState((CheckedTreeNode)parent, true);
      }
    }
    repaint();
  }

  private void setChildrenState(CheckedTreeNode node, boolean checked) {
    node.setChecked(checked);
    for (int i = 0; i < node.getChildCount(); i++) {
      TreeNode child = node.getChildAt(i);
      if (child instanceof CheckedTreeNode) setChildrenState((CheckedTreeNode)child, checked);
    }
  }

  private void setParentState(CheckedTreeNode node, boolean checked) {
    node.setChecked(checked);
    TreeNode parent = node.getParent();
    if (parent instanceof CheckedTreeNode) setParentState((CheckedTreeNode)parent, checked);
  }

  public static class CheckPolicy {
    final boolean checkChildrenWithCheckedParent;
    final boolean uncheckChildrenWithUncheckedParent;
    final boolean checkParentWithCheckedChild;
    final boolean uncheckParentWithUncheckedChild;

    public CheckPolicy(boolean checkChildrenWithCheckedParent,
                       boolean uncheckChildrenWithUncheckedParent,
                       boolean checkParentWithCheckedChild,
                       boolean uncheckParentWithUncheckedChild) {
      this.checkChildrenWithCheckedParent = checkChildrenWithCheckedParent;
      this.uncheckChildrenWithUncheckedParent = uncheckChildrenWithUncheckedParent;
      this.checkParentWithCheckedChild = checkParentWithCheckedChild;
      this.uncheckParentWithUncheckedChild = uncheckParentWithUncheckedChild;
    }
  }
}
