// Stand-in for the IDE platform's ProjectManagerEx: opens a folder as a project (a stand-in project with its own services) and keeps the list of open ones.
package com.intellij.openapi.project.ex

import com.intellij.ide.impl.OpenProjectTask
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.util.Disposer
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList

open class ProjectManagerEx : ProjectManager() {
  private val openProjects = CopyOnWriteArrayList<Project>()
  private val defaultProjectInstance: Project by lazy { ProjectImpl("Default (Template) Project", null, true) }

  override fun getDefaultProject(): Project = defaultProjectInstance

  override fun getOpenProjects(): Array<Project> = openProjects.toTypedArray()

  /** Opens [projectDir] as a project (or gives the already open one). */
  fun openProject(projectDir: Path): Project {
    val path = projectDir.toAbsolutePath().normalize()
    openProjects.firstOrNull { it.basePath == path.toString() }?.let { return it }
    val project = ProjectImpl(path.fileName?.toString() ?: path.toString(), path.toString())
    openProjects.add(project)
    Disposer.register(project) { openProjects.remove(project) }
    return project
  }

  suspend fun newProjectAsync(file: Path, options: OpenProjectTask): Project = openProject(file)

  suspend fun openProjectAsync(projectStoreBaseDir: Path, options: OpenProjectTask = OpenProjectTask()): Project? = openProject(projectStoreBaseDir)

  companion object {
    private val instance = ProjectManagerEx()

    @JvmStatic
    fun getInstanceEx(): ProjectManagerEx = instance
  }
}
