package com.intellij.docker.ui.utils

import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.util.concurrency.annotations.RequiresEdt

object DockerDeleteConfirmation {
  /**
   * Asks whether [count] selected elements are to be deleted; true when the user agrees.
   */
  @JvmStatic
  @RequiresEdt
  fun getUserConfirmation(count: Int): Boolean =
    MessageDialogBuilder.yesNo(DockerBundle.message("DockerDeleteConfirmation.title"),
                               DockerBundle.message("DockerDeleteConfirmation.message", count))
      .asWarning()
      .ask(null as Project?)
}
