// Stand-in for the IDE platform's HintHint: presentation options of a hint (none are kept).
package com.intellij.ui;

public class HintHint {
  public HintHint() {
  }
}
