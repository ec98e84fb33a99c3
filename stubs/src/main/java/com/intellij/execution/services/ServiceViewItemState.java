// Stand-in for the IDE platform's ServiceViewItemState: the selected/expanded/leaf/focus state of a Services view node.
package com.intellij.execution.services;

public final class ServiceViewItemState {
  public final boolean selected;
  public final boolean expanded;
  public final boolean leaf;
  public final boolean hasFocus;

  public ServiceViewItemState(boolean selected, boolean expanded, boolean leaf, boolean hasFocus) {
    this.selected = selected;
    this.expanded = expanded;
    this.leaf = leaf;
    this.hasFocus = hasFocus;
  }
}
