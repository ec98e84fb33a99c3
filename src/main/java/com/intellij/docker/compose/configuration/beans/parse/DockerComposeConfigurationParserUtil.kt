package com.intellij.docker.compose.configuration.beans.parse

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem

object DockerComposeConfigurationParserUtil {
  /** The major part of a compose file version: "2" for "2.4". */
  @JvmStatic
  fun getMajorVersion(version: String): String = version.substringBefore('.')

  /** The open documents of [files] that have changes not yet written to disk. */
  @JvmStatic
  fun getUnsavedDocuments(documentManager: FileDocumentManager, files: List<String>): List<Document> {
    val localFileSystem = LocalFileSystem.getInstance()
    return files.mapNotNull { localFileSystem.findFileByPath(it)?.let(documentManager::getCachedDocument) }
      .filter(documentManager::isDocumentUnsaved)
  }

  @JvmStatic
  fun saveDocuments(documentManager: FileDocumentManager, documents: List<Document>) {
    documents.forEach(documentManager::saveDocument)
  }

  /** Writes the unsaved changes of [files] to disk, in a write action on the EDT with [modalityState]. */
  @JvmStatic
  fun saveDockerComposeFiles(files: List<String>, modalityState: ModalityState) {
    val documentManager = FileDocumentManager.getInstance()
    ApplicationManager.getApplication().invokeAndWait({
      runWriteAction { saveDocuments(documentManager, getUnsavedDocuments(documentManager, files)) }
    }, modalityState)
  }
}
