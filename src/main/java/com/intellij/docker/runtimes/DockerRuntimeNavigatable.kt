package com.intellij.docker.runtimes

import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable

/**
 * Where a runtime leads in the editor: the navigatable and the file it opens.
 */
interface DockerRuntimeNavigatable {
  val navigatable: Navigatable
  val virtualFile: VirtualFile?
}

/**
 * Navigates to the file given by fileProvider, looked up on each use.
 */
class DockerRuntimeVirtualFileNavigatable(private val project: Project,
                                          private val fileProvider: () -> VirtualFile?) : DockerRuntimeNavigatable {
  override val navigatable: Navigatable
    get() = DockerLazyNavigatable { virtualFile?.let { OpenFileDescriptor(project, it) } }

  override val virtualFile: VirtualFile?
    get() = fileProvider()
}
