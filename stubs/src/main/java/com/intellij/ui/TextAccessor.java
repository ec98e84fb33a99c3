// Stand-in for the IDE platform's TextAccessor: a component whose text can be read and written.
package com.intellij.ui;

public interface TextAccessor {
  String getText();

  void setText(String text);
}
