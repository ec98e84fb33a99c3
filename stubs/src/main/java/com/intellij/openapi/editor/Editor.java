// Stand-in for the IDE platform's Editor: a text editor over a Document.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public interface Editor {
  @NotNull Document getDocument();

  @NotNull CaretModel getCaretModel();

  @NotNull EditorColorsScheme getColorsScheme();

  @NotNull EditorSettings getSettings();

  @NotNull JComponent getComponent();

  @NotNull JComponent getContentComponent();

  @Nullable Project getProject();

  boolean isViewer();

  boolean isDisposed();
}
