/*
 * Bridges a VirtualFile to the PSI layer, the Project view and the editor; the two navigation
 * helpers return the same file so that calls can be chained.
 */
package com.intellij.docker.utils

import com.intellij.ide.projectView.ProjectView
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.concurrency.annotations.RequiresReadLock

@RequiresReadLock
fun VirtualFile.toPsiFile(project: Project): PsiFile? {
  return PsiManager.getInstance(project).findFile(this)
}

@RequiresEdt
fun VirtualFile.selectInProjectView(project: Project, requestFocus: Boolean = true): VirtualFile = this.also { virtualFile ->
  ProjectView.getInstance(project).apply {
    // The view is switched to the project pane first, so the file is selected there and not in
    // whatever pane was showing.
    changeView("ProjectPane")
    select(null, virtualFile, requestFocus)
  }
}

/**
 * Unlike selectInProjectView, requestFocus has no default here, and the caller decides whether the
 * editor takes focus.
 */
fun VirtualFile.openInEditor(project: Project, requestFocus: Boolean): VirtualFile = this.also { virtualFile ->
  OpenFileDescriptor(project, virtualFile).navigate(requestFocus)
}
