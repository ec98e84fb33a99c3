/*
 * Puts the selected image's ID on the clipboard as plain text through CopyPasteManager, wrapped in
 * a StringSelection.
 */
package com.intellij.docker.action.images

import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ide.CopyPasteManager
import java.awt.datatransfer.StringSelection

internal class CopyImageIdAction : ImageActionBase() {
  override suspend fun doPerformAction(e: AnActionEvent, runtime: DockerImageRuntime) {
    CopyPasteManager.getInstance().setContents(StringSelection(runtime.id))
  }
}
