/*
 * Converts a command-line option string between expanded and macro-collapsed path forms.
 * ParametersListUtil splits the string into arguments, each argument is transformed with the
 * project's PathMacroManager, and the list is joined back. Expanding handles every argument.
 * Collapsing passes each argument through a ValueTransformation chosen by whether the argument
 * before it was a volume option.
 */
package com.intellij.docker.remote.run.target.configuration

import com.intellij.openapi.components.PathMacroManager
import com.intellij.openapi.project.Project
import com.intellij.util.execution.ParametersListUtil

fun String.expandPathsInRunCliOptions(project: Project?): String {
  // Without a project there are no macros to apply, so the string comes back unchanged.
  if (project == null) return this
  val thisParametersList = ParametersListUtil.parse(this)
  val macroManager = PathMacroManager.getInstance(project)
  val processedParametersList = thisParametersList.map(macroManager::expandPath)
  return ParametersListUtil.join(processedParametersList)
}

fun String.collapsePathsInRunCliOptions(project: Project): String {
  val thisParametersList = ParametersListUtil.parse(this)

  // Mode for the next argument. It is reset to AS_IS after every value, so only the argument
  // directly after a standalone "--volume" or "-v" gets TRANSFORM_VOLUME_OPTION.
  var transformation = ValueTransformation.AS_IS
  val processedParametersList = thisParametersList.map { parameter ->
    when {
      parameter in VOLUME_OPTS -> ValueTransformation.TRANSFORM_VOLUME_OPTION.also { transformation = it }.let { parameter }
      else -> transformation.collapse(parameter, project).also { transformation = ValueTransformation.AS_IS }
    }
  }
  return ParametersListUtil.join(processedParametersList)
}

// this list may be not full
private val VOLUME_OPTS = listOf("--volume", "-v")

// Collapses the host part (before the delimiting colon) of a volume option value
internal fun String.collapseVolumeOptionValue(project: Project): String {
  val hostPath: String
  val delimiterColonIndex: Int
  if (startsWith("/") || startsWith("\\\\")) {
    // For example, in "/src:/app" the colon at index 4 splits host "/src" from ":/app". A value
    // with no colon has nothing to collapse.
    delimiterColonIndex = indexOf(':').takeIf { it > 0 } ?: return this
    hostPath = substring(0, delimiterColonIndex)
  }
  else {
    // Windows drive letter, e.g. C:\path:/container/path
    if (length <= 2 || this[1] != ':') return this
    // For example, "C:\src:/app" skips the drive colon at index 1 and splits at index 6. A name
    // such as "data:/app" was already returned unchanged by the check above.
    delimiterColonIndex = indexOf(':', 2).takeIf { it > 0 } ?: return this
    hostPath = substring(0, delimiterColonIndex)
  }
  return PathMacroManager.getInstance(project).collapsePath(hostPath) + substring(delimiterColonIndex)
}

internal fun String.expandVolumeOptionValue(project: Project): String {
  // Falls back to the input when expandPath yields null.
  return PathMacroManager.getInstance(project).expandPath(this) ?: this
}
