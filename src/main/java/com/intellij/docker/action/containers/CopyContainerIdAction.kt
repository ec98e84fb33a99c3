/*
 * Puts the selected container's full id on the clipboard when the container action base performs
 * the action for a runtime.
 */
package com.intellij.docker.action.containers

import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ide.CopyPasteManager
import java.awt.datatransfer.StringSelection

/**
 * Copies the full id of the selected container.
 */
internal class CopyContainerIdAction : ContainerActionBase() {
  override suspend fun doPerformAction(e: AnActionEvent, runtime: DockerApplicationRuntime) {
    // The id goes in as a plain-text selection and replaces the current clipboard contents.
    CopyPasteManager.getInstance().setContents(StringSelection(runtime.id))
  }
}
