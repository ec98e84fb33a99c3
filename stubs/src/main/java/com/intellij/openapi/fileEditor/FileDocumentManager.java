// Stand-in for the IDE platform's FileDocumentManager: one in-memory Document per file, loaded from disk and saved back.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileDocumentManager {
  private static final FileDocumentManager INSTANCE = new FileDocumentManager();

  private final Map<VirtualFile, Document> myDocuments = new HashMap<>();
  private final Map<Document, VirtualFile> myFiles = new HashMap<>();
  private final Map<Document, Long> mySavedStamps = new HashMap<>();

  public static @NotNull FileDocumentManager getInstance() {
    return INSTANCE;
  }

  public synchronized @Nullable Document getDocument(@NotNull VirtualFile file) {
    Document document = myDocuments.get(file);
    if (document != null) return document;
    if (file.isDirectory() || !file.isValid()) return null;
    try {
      // Line separators become \n here and are saved as \n, so CRLF files lose their CRLF. The
      // platform remembers each file's separator and writes it back.
      document = new DocumentImpl(new String(file.contentsToByteArray(), file.getCharset()).replace("\r\n", "\n"));
    }
    catch (IOException e) {
      return null;
    }
    myDocuments.put(file, document);
    myFiles.put(document, file);
    mySavedStamps.put(document, document.getModificationStamp());
    return document;
  }

  public synchronized @Nullable Document getCachedDocument(@NotNull VirtualFile file) {
    return myDocuments.get(file);
  }

  public synchronized @Nullable VirtualFile getFile(@NotNull Document document) {
    return myFiles.get(document);
  }

  public synchronized boolean isDocumentUnsaved(@NotNull Document document) {
    Long saved = mySavedStamps.get(document);
    return saved != null && saved != document.getModificationStamp();
  }

  public synchronized Document @NotNull [] getUnsavedDocuments() {
    List<Document> result = new ArrayList<>();
    for (Document document : myFiles.keySet()) {
      if (isDocumentUnsaved(document)) result.add(document);
    }
    return result.toArray(new Document[0]);
  }

  public synchronized void saveDocument(@NotNull Document document) {
    // This works exactly like saveDocumentAsIs. The platform's saveDocument may also strip
    // trailing spaces or add a final newline, as settings say.
    saveDocumentAsIs(document);
  }

  public synchronized void saveDocumentAsIs(@NotNull Document document) {
    VirtualFile file = myFiles.get(document);
    if (file == null || !isDocumentUnsaved(document)) return;
    try {
      file.setBinaryContent(document.getText().getBytes(file.getCharset()));
      mySavedStamps.put(document, document.getModificationStamp());
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public synchronized void saveAllDocuments() {
    for (Document document : getUnsavedDocuments()) saveDocument(document);
  }
}
