// Stand-in for the IDE platform's EditorTextField: a component holding a Document, shown through a text-area editor.
package com.intellij.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

public class EditorTextField extends JPanel implements EditorTextComponent, TextAccessor, Disposable {
  private final Document myDocument;
  private final Project myProject;
  private final boolean myOneLineMode;
  private final List<EditorCustomization> myCustomizations = new ArrayList<>();
  private EditorEx myEditor;
  private boolean myIsViewer;

  public EditorTextField() {
    this("");
  }

  public EditorTextField(@NotNull String text) {
    this(new DocumentImpl(text), null, true);
  }

  public EditorTextField(@NotNull Document document, @Nullable Project project, boolean oneLineMode) {
    super(new BorderLayout());
    myDocument = document;
    myProject = project;
    myOneLineMode = oneLineMode;
  }

  public void setPreferredWidth(int preferredWidth) {
    setPreferredSize(new java.awt.Dimension(preferredWidth, getPreferredSize().height));
  }

  public @Nullable Project getProject() {
    return myProject;
  }

  public boolean isOneLineMode() {
    return myOneLineMode;
  }

  @Override
  public @NotNull Document getDocument() {
    return myDocument;
  }

  @Override
  public @NotNull String getText() {
    return myDocument.getText();
  }

  @Override
  public void setText(@Nullable String text) {
    boolean readOnly = !myDocument.isWritable();
    myDocument.setReadOnly(false);
    myDocument.setText(text == null ? "" : text);
    myDocument.setReadOnly(readOnly);
  }

  @Override
  public @NotNull JComponent getComponent() {
    return this;
  }

  @Override
  public void addDocumentListener(@NotNull DocumentListener listener) {
    myDocument.addDocumentListener(listener);
  }

  @Override
  public void removeDocumentListener(@NotNull DocumentListener listener) {
    myDocument.removeDocumentListener(listener);
  }

  public boolean isViewer() {
    return myIsViewer;
  }

  public void setViewer(boolean viewer) {
    myIsViewer = viewer;
    if (myEditor != null) myEditor.setViewer(viewer);
  }

  public void addCustomization(@NotNull EditorCustomization customization) {
    myCustomizations.add(customization);
  }

  /**
   * oneLineMode is not applied to the created editor, unlike the platform field.
   */
  protected @NotNull EditorEx createEditor() {
    EditorImpl editor = new EditorImpl(myDocument, myIsViewer, myProject);
    for (EditorCustomization customization : myCustomizations) customization.customize(editor);
    return editor;
  }

  /**
   * Stays null until getEditor(true) runs; the platform field creates its editor by itself once it
   * is added to a displayed hierarchy.
   */
  public @Nullable EditorEx getEditor() {
    return myEditor;
  }

  public @Nullable Editor getEditor(boolean initializeIfNeeded) {
    if (myEditor == null && initializeIfNeeded) {
      myEditor = createEditor();
      add(myEditor.getComponent(), BorderLayout.CENTER);
    }
    return myEditor;
  }

  public void setDisposedWith(@NotNull Disposable parentDisposable) {
    Disposer.register(parentDisposable, this);
  }

  @Override
  public void dispose() {
    if (myEditor instanceof EditorImpl impl) impl.release();
  }
}
