// Stand-in for the IDE platform's RecentProjectsManagerBase: remembers the paths of projects opened through it.
package com.intellij.ide

import com.intellij.ide.impl.OpenProjectTask
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ex.ProjectManagerEx
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList

open class RecentProjectsManagerBase {
  private val paths = CopyOnWriteArrayList<String>()

  val recentPaths: List<String>
    get() = paths.toList()

  /**
   * The options argument is ignored here, unlike the platform, which honors it.
   */
  suspend fun openProject(projectFile: Path, options: OpenProjectTask): Project? {
    val project = ProjectManagerEx.getInstanceEx().openProject(projectFile)
    paths.addIfAbsent(projectFile.toString())
    return project
  }

  companion object {
    private val instance = RecentProjectsManagerBase()

    @JvmStatic
    fun getInstanceEx(): RecentProjectsManagerBase = instance
  }
}
