// Stand-in for the IDE platform's ComponentPanelBuilder: makes the small comment text shown under a field.
package com.intellij.openapi.ui.panel;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class ComponentPanelBuilder {
  public static JComponent createCommentComponent(String commentText, boolean isCommentBelow, int maxLineLength, boolean allowAutoWrapping) {
    return new JLabel(commentText != null && commentText.contains("<") && !commentText.startsWith("<html>")
                      ? "<html>" + commentText + "</html>" : commentText);
  }

  public static JComponent createCommentComponent(String commentText, boolean isCommentBelow) {
    return createCommentComponent(commentText, isCommentBelow, 70, true);
  }
}
