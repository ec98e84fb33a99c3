// Stand-in for the IDE platform's TreeUtil: expands, collapses and sorts Swing trees.
package com.intellij.util.ui.tree;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Works on Swing trees directly; expandAll keeps going as expanded rows add new ones, and sort
 * rebuilds each node's children in comparator order.
 */
public final class TreeUtil {
  private TreeUtil() {
  }

  public static void expandAll(JTree tree) {
    for (int row = 0; row < tree.getRowCount(); row++) {
      tree.expandRow(row);
    }
  }

  public static void expand(JTree tree, int levels) {
    Object root = tree.getModel().getRoot();
    if (root != null) expand(tree, new TreePath(root), levels);
  }

  private static void expand(JTree tree, TreePath path, int levels) {
    if (levels <= 0) return;
    tree.expandPath(path);
    Object node = path.getLastPathComponent();
    for (int i = 0; i < tree.getModel().getChildCount(node); i++) {
      expand(tree, path.pathByAddingChild(tree.getModel().getChild(node, i)), levels - 1);
    }
  }

  public static void collapseAll(JTree tree, int keepSelectionLevel) {
    collapseAll(tree, false, keepSelectionLevel);
  }

  public static void collapseAll(JTree tree, boolean strict, int keepSelectionLevel) {
    int minRow = tree.isRootVisible() && !strict ? 1 : 0;
    for (int row = tree.getRowCount() - 1; row >= minRow; row--) {
      tree.collapseRow(row);
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public static void sort(DefaultTreeModel model, Comparator comparator) {
    Object root = model.getRoot();
    if (root instanceof DefaultMutableTreeNode) {
      sort((DefaultMutableTreeNode)root, comparator);
      model.nodeStructureChanged((TreeNode)root);
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void sort(DefaultMutableTreeNode node, Comparator comparator) {
    List<TreeNode> children = new ArrayList<>();
    for (int i = 0; i < node.getChildCount(); i++) children.add(node.getChildAt(i));
    children.sort(comparator);
    node.removeAllChildren();
    for (TreeNode child : children) {
      node.add((DefaultMutableTreeNode)child);
      sort((DefaultMutableTreeNode)child, comparator);
    }
  }
}
