// Stand-in for the IDE platform's ModalTaskOwner: what a modal progress belongs to (the stand-in shows no dialog).
package com.intellij.platform.ide.progress

import com.intellij.openapi.project.Project
import java.awt.Component

sealed class ModalTaskOwner {
  private object Guess : ModalTaskOwner()

  private class ProjectOwner(val project: Project) : ModalTaskOwner()

  private class ComponentOwner(val component: Component) : ModalTaskOwner()

  companion object {
    @JvmStatic
    fun guess(): ModalTaskOwner = Guess

    @JvmStatic
    fun project(project: Project): ModalTaskOwner = ProjectOwner(project)

    @JvmStatic
    fun component(component: Component): ModalTaskOwner = ComponentOwner(component)
  }
}
