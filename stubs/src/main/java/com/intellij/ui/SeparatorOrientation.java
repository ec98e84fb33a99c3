// Stand-in for the IDE platform's SeparatorOrientation.
package com.intellij.ui;

public enum SeparatorOrientation {
  HORIZONTAL, VERTICAL
}
