// Stand-in for the IDE platform's DocumentImpl: a Document holding its text in memory.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DocumentImpl extends UserDataHolderBase implements Document {
  private final StringBuilder myText;
  private final List<DocumentListener> myListeners = new CopyOnWriteArrayList<>();
  private boolean myReadOnly;
  private long myModificationStamp;

  public DocumentImpl(@NotNull CharSequence text) {
    myText = new StringBuilder(text);
  }

  @Override
  public synchronized @NotNull String getText() {
    return myText.toString();
  }

  @Override
  public @NotNull CharSequence getCharsSequence() {
    return getText();
  }

  @Override
  public synchronized int getTextLength() {
    return myText.length();
  }

  @Override
  public synchronized int getLineCount() {
    int count = 1;
    for (int i = 0; i < myText.length(); i++) if (myText.charAt(i) == '\n') count++;
    return count;
  }

  @Override
  public synchronized int getLineNumber(int offset) {
    int line = 0;
    for (int i = 0; i < offset && i < myText.length(); i++) if (myText.charAt(i) == '\n') line++;
    return line;
  }

  @Override
  public synchronized int getLineStartOffset(int line) {
    int current = 0;
    for (int i = 0; i < myText.length(); i++) {
      if (current == line) return i;
      if (myText.charAt(i) == '\n') current++;
    }
    return current == line ? myText.length() : myText.length();
  }

  @Override
  public synchronized int getLineEndOffset(int line) {
    int start = getLineStartOffset(line);
    int end = myText.indexOf("\n", start);
    return end < 0 ? myText.length() : end;
  }

  @Override
  public void insertString(int offset, @NotNull CharSequence s) {
    replaceString(offset, offset, s);
  }

  @Override
  public void deleteString(int startOffset, int endOffset) {
    replaceString(startOffset, endOffset, "");
  }

  /**
   * Edits are accepted on any thread and without a write action here, while the platform document
   * requires a write action before any change.
   */
  @Override
  public void replaceString(int startOffset, int endOffset, @NotNull CharSequence s) {
    if (myReadOnly) throw new IllegalStateException("Document is read-only");
    DocumentEvent event;
    synchronized (this) {
      event = new DocumentEvent(this, startOffset, myText.substring(startOffset, endOffset), s.toString());
    }
    for (DocumentListener listener : myListeners) listener.beforeDocumentChange(event);
    synchronized (this) {
      myText.replace(startOffset, endOffset, s.toString());
      myModificationStamp++;
    }
    for (DocumentListener listener : myListeners) listener.documentChanged(event);
  }

  @Override
  public void setText(@NotNull CharSequence text) {
    replaceString(0, getTextLength(), text);
  }

  @Override
  public boolean isWritable() {
    return !myReadOnly;
  }

  @Override
  public void setReadOnly(boolean isReadOnly) {
    myReadOnly = isReadOnly;
  }

  @Override
  public synchronized long getModificationStamp() {
    return myModificationStamp;
  }

  @Override
  public void addDocumentListener(@NotNull DocumentListener listener) {
    myListeners.add(listener);
  }

  @Override
  public void addDocumentListener(@NotNull DocumentListener listener, @NotNull Disposable parentDisposable) {
    myListeners.add(listener);
    Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  @Override
  public void removeDocumentListener(@NotNull DocumentListener listener) {
    myListeners.remove(listener);
  }
}
