// Stand-in for the IDE platform's EditorTextComponent: a component editing a Document's text.
package com.intellij.ui;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentListener;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public interface EditorTextComponent {
  @NotNull Document getDocument();

  @NotNull String getText();

  void setText(String text);

  @NotNull JComponent getComponent();

  void addDocumentListener(@NotNull DocumentListener listener);

  void removeDocumentListener(@NotNull DocumentListener listener);
}
