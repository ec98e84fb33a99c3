// Stand-in for the IDE platform's CheckboxTreeBase: a tree of CheckedTreeNodes whose check state follows a CheckPolicy.
package com.intellij.ui;

import com.intellij.ui.treeStructure.Tree;

import javax.swing.tree.DefaultTreeModel;

public class CheckboxTreeBase extends Tree {
  /**
   * Ignores the policy and adds no click handling; the platform tree toggles nodes and propagates
   * checks per policy.
   */
  public CheckboxTreeBase(CheckedTreeNode root, CheckPolicy checkPolicy) {
    super(new DefaultTreeModel(root));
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
