/*
 * Maps a local path for the Docker agent in up to three steps. First, path macros are expanded
 * with the PathMacroManager of the project, or of the application when no project is given. If
 * that changed nothing, environment variables are substituted. Last, an optional
 * PathMappingSettings from the configuration converts the result to its remote form. Environment
 * variables are captured once, when the mapper is built.
 */
package com.intellij.docker

import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.components.ExpandMacroToPathMap
import com.intellij.openapi.components.PathMacroManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfoRt
import com.intellij.util.PathMappingSettings

class DockerAgentPathMapperImpl @JvmOverloads constructor(private val project: Project?, private val config: DockerCloudConfiguration? = null) : DockerAgentPathMapper {
  private val myMacroManager: PathMacroManager? = getPathMacroManager(project)
  private val myEnvVars = getSystemEnvMacroToPathMap()

  override fun mapPath(path: String): String {
    val macroExpanded = myMacroManager?.expandPath(path)
    // Environment variables are substituted only when no path macro was expanded
    val expandedPath = (if (macroExpanded == path) myEnvVars.substitute(normalizeEnvMacros(path), SystemInfoRt.isFileSystemCaseSensitive) else macroExpanded ?: path)!!
    // The mapper is resolved again on each call; a null mapper leaves the expanded path as the
    // result.
    val mapper: PathMappingSettings? = config?.pathMapper?.invoke(project)
    return mapper?.convertToRemote(expandedPath) ?: expandedPath
  }

  override fun toString(): String {
    return "DockerAgentPathMapperImpl(project=$project, config=$config)"
  }

  companion object {
    /**
     * Only a whole-string ${NAME} is rewritten, e.g. "${HOME}" becomes "$HOME$", the form the
     * macro map substitutes; "${HOME}/src" is left as is.
     */
    private fun normalizeEnvMacros(macros: String): String = if (macros.startsWith("\${") && macros.endsWith("}")) {
      "\$${macros.substring(2, macros.length - 1)}\$"
    }
    else {
      macros
    }

    private fun getSystemEnvMacroToPathMap(): ExpandMacroToPathMap {
      val result = ExpandMacroToPathMap()
      for ((key, value) in System.getenv()) {
        result.addMacroExpand(key, value)
      }
      return result
    }
  }
}

fun DockerCloudConfiguration.createPathMapper(project: Project? = null): DockerAgentPathMapper {
  return DockerAgentPathMapperImpl(project, this)
}

internal fun getPathMacroManager(project: Project?): PathMacroManager? {
  // Returns null only when there is neither a project nor an application.
  val manager: ComponentManager = (project ?: ApplicationManager.getApplication()) ?: return null
  return PathMacroManager.getInstance(manager)
}
