/*
 * Helpers that tie PSI elements and file names to Docker Compose. The file-type checks on elements
 * and PSI files all end in ComposeFileServicesIndex's cached decision. The name checks are pure
 * string tests on a lowercased file name. getComposeProjectName first requires the element to pass
 * that check, then derives the project name from the file's directory.
 * findFirstNotNullComposeStatus asks each connected runtime manager in turn for a service status.
 */
@file:JvmName("ComposeFileUtil")

package com.intellij.docker.composeFile

import com.intellij.docker.DockerComposeStatus
import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.docker.runtimes.ComposeServiceStatus
import com.intellij.openapi.project.Project
import com.intellij.patterns.PatternCondition
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.ProcessingContext
import java.util.Locale
import org.jetbrains.yaml.psi.YAMLFile

fun fromComposeFile(): PatternCondition<PsiElement> = object : PatternCondition<PsiElement>("from-docker-compose-file") {
  override fun accepts(element: PsiElement, context: ProcessingContext) = isFromComposeFile(element)
}

/**
 * Returns the first non-null [ComposeServiceStatus] among all [composeProject]'s service [composeService]'s matching containers across
 * all available [DockerServerRuntimesManager.getConnectedManagers] managers for the given [project].
 */
fun findFirstNotNullComposeStatus(project: Project, composeProject: String, composeService: String) : ComposeServiceStatus? {
  for (manager in DockerServerRuntimesManager.getConnectedManagers(project)) {
    // Only a status of type DockerComposeStatus is used; any other status type counts as not
    // found, and the next manager is asked.
    val status = (manager.findComposeService(composeProject, composeService)?.status as? DockerComposeStatus)?.status
    if (status != null) {
      return status
    }
  }
  return null
}

fun isFromComposeFile(element: PsiElement): Boolean = element.containingFile.isDockerComposeFile()

fun isDockerComposeYamlFileName(fileName: String): Boolean {
  val lowerCaseName = fileName.lowercase(Locale.ROOT)
  // Example: "Docker-Compose.YML" becomes "docker-compose.yml" and matches, while "compose.yaml"
  // fails here but passes isComposeYamlFileName.
  return isYaml(lowerCaseName) && lowerCaseName.contains("docker-compose")
}

fun isComposeYamlFileName(fileName: String): Boolean {
  val lowerCaseName = fileName.lowercase(Locale.ROOT)
  return isYaml(lowerCaseName) && lowerCaseName.contains("compose")
}

private fun isYaml(fileName: String) = fileName.endsWith(".yaml") || fileName.endsWith(".yml")

/**
 * @return Compose project name for a [element] enclosed in Docker Compose YAML file.
 */
fun getComposeProjectName(element: PsiElement): String? {
  if (!isFromComposeFile(element)) {
    return null
  }

  // Simple implementation assuming that Compose YAML file is in Compose's project's root directory
  val vf = element.containingFile.originalFile.virtualFile ?: return null
  // The directory containing the file is used as the project root; a file without a parent gives
  // null.
  val vfDir = vf.parent ?: return null

  // Any exception from toNioPath becomes null, which skips the environment-aware name and falls
  // through to the directory name.
  val dir = runCatching { vfDir.toNioPath() }.getOrNull()
  if (dir != null) {
    val envVarAwareName = ComposeApplicationRuntime.computeEnvVarAwareProjectName(dir)
    if (envVarAwareName != null) {
      return envVarAwareName
    }
  }

  // Fallback: the project name is computed from the directory's name alone.
  return ComposeApplicationRuntime.computeErasedProjectName(vfDir.name)
}

fun PsiFile.isDockerComposeFile(): Boolean {
  // Non-YAML files are never treated as Compose files.
  if (this !is YAMLFile) return false
  return isDockerComposeYamlFile(this)
}

fun isDockerComposeYamlFile(yamlFile: YAMLFile): Boolean {
  return ComposeFileServicesIndex.getInstance().isDockerComposeFile(yamlFile)
}
