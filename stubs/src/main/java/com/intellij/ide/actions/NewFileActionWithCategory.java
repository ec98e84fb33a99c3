// Stand-in for the IDE platform's NewFileActionWithCategory: a new-file action with a category name.
package com.intellij.ide.actions;

public interface NewFileActionWithCategory {
  String getCategory();
}
