// Stand-in for the IDE platform's IdeActions: ids of built-in actions.
package com.intellij.openapi.actionSystem;

public interface IdeActions {
  String ACTION_EXPAND_ALL = "ExpandAll";
  String ACTION_COLLAPSE_ALL = "CollapseAll";
}
