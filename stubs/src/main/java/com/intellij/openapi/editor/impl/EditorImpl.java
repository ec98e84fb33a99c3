// Stand-in for the IDE platform's EditorImpl: an editor shown as a text area that mirrors its Document.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class EditorImpl implements EditorEx {
  private final Document myDocument;
  private final Project myProject;
  private final JTextArea myTextArea;
  private final JScrollPane myScrollPane;
  private boolean myViewer;
  private boolean myDisposed;
  private final EditorSettings mySettings = new EditorSettings() {
    private boolean mySoftWraps;
    private boolean myLineNumbers;

    @Override
    public boolean isUseSoftWraps() {
      return mySoftWraps;
    }

    @Override
    public void setUseSoftWraps(boolean use) {
      mySoftWraps = use;
      myTextArea.setLineWrap(use);
    }

    @Override
    public boolean isLineNumbersShown() {
      return myLineNumbers;
    }

    @Override
    public void setLineNumbersShown(boolean show) {
      myLineNumbers = show;
    }
  };

  /**
   * Text typed into the text area is never written back to the Document; only Document changes
   * flow into the area, later on the Swing event thread. In a platform editor, typing edits the
   * Document itself.
   */
  public EditorImpl(@NotNull Document document, boolean viewer, @Nullable Project project) {
    myDocument = document;
    myProject = project;
    myViewer = viewer;
    myTextArea = new JTextArea(document.getText());
    myTextArea.setEditable(!viewer);
    myScrollPane = new JScrollPane(myTextArea);
    document.addDocumentListener(new DocumentListener() {
      @Override
      public void documentChanged(@NotNull DocumentEvent event) {
        SwingUtilities.invokeLater(() -> {
          if (!myTextArea.getText().equals(myDocument.getText())) myTextArea.setText(myDocument.getText());
        });
      }
    });
  }

  @Override
  public @NotNull Document getDocument() {
    return myDocument;
  }

  /**
   * A new caret model is made on each call here, unlike the platform editor, which keeps a single
   * one.
   */
  @Override
  public @NotNull CaretModel getCaretModel() {
    return new CaretModel() {
      @Override
      public int getOffset() {
        return myTextArea.getCaretPosition();
      }

      @Override
      public void moveToOffset(int offset) {
        myTextArea.setCaretPosition(Math.max(0, Math.min(offset, myTextArea.getDocument().getLength())));
      }
    };
  }

  @Override
  public @NotNull EditorColorsScheme getColorsScheme() {
    return EditorColorsManager.getInstance().getGlobalScheme();
  }

  @Override
  public @NotNull EditorSettings getSettings() {
    return mySettings;
  }

  @Override
  public @NotNull JComponent getComponent() {
    return myScrollPane;
  }

  @Override
  public @NotNull JComponent getContentComponent() {
    return myTextArea;
  }

  @Override
  public @Nullable Project getProject() {
    return myProject;
  }

  @Override
  public boolean isViewer() {
    return myViewer;
  }

  @Override
  public void setViewer(boolean isViewer) {
    myViewer = isViewer;
    myTextArea.setEditable(!isViewer);
  }

  @Override
  public boolean isDisposed() {
    return myDisposed;
  }

  public void release() {
    myDisposed = true;
  }

  @Override
  public @NotNull JScrollPane getScrollPane() {
    return myScrollPane;
  }
}
