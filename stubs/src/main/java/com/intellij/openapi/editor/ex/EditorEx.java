// Stand-in for the IDE platform's EditorEx: an Editor with its scroll pane and view-only switch.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

import javax.swing.JScrollPane;

public interface EditorEx extends Editor {
  @NotNull JScrollPane getScrollPane();

  void setViewer(boolean isViewer);
}
