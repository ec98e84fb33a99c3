// Stand-in for the IDE platform's TreeSpeedSearch: selects the first visible row whose text contains the query.
package com.intellij.ui;

import com.intellij.ui.speedSearch.SpeedSearchSupply;

import javax.swing.JTree;
import javax.swing.tree.TreePath;
import java.util.function.Function;

public class TreeSpeedSearch extends SpeedSearchSupply {
  private final JTree tree;
  private final Function<? super TreePath, String> toString;

  protected TreeSpeedSearch(JTree tree, Function<? super TreePath, String> toString) {
    this.tree = tree;
    this.toString = toString;
  }

  public static TreeSpeedSearch installOn(JTree tree) {
    return installOn(tree, false, path -> String.valueOf(path.getLastPathComponent()));
  }

  /**
   * canExpand is ignored, so rows under collapsed nodes are never searched.
   */
  public static TreeSpeedSearch installOn(JTree tree, boolean canExpand, Function<? super TreePath, String> toString) {
    TreeSpeedSearch search = new TreeSpeedSearch(tree, toString);
    search.installSupplyTo(tree);
    return search;
  }

  @Override
  public void findAndSelectElement(String searchQuery) {
    for (int row = 0; row < tree.getRowCount(); row++) {
      TreePath path = tree.getPathForRow(row);
      String text = toString.apply(path);
      if (text != null && text.contains(searchQuery)) {
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
        return;
      }
    }
  }
}
