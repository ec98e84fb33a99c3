// Stand-in for the IDE platform's TreeUIHelper: installs the plain tree speed search.
package com.intellij.ui;

import javax.swing.JTree;

public class TreeUIHelper {
  private static final TreeUIHelper INSTANCE = new TreeUIHelper();

  public static TreeUIHelper getInstance() {
    return INSTANCE;
  }

  public void installTreeSpeedSearch(JTree tree) {
    TreeSpeedSearch.installOn(tree);
  }
}
