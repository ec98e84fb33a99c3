@file:JvmName("DockerDeploymentConfigurationUtilsKt")

package com.intellij.docker

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import java.nio.file.Path

/**
 * A stored path is relative to the project's base directory unless it is absolute; a blank path is
 * no path.
 */
fun resolveFile(project: Project, path: String?): File? {
  if (path.isNullOrBlank()) return null
  val file = File(FileUtil.toSystemDependentName(path))
  if (file.isAbsolute) return file
  val basePath = project.basePath ?: return file
  return File(basePath, file.path)
}

fun resolvePath(project: Project, path: String?): Path? = resolveFile(project, path)?.toPath()

@JvmName("resolvePathExt")
fun Project.resolvePath(path: String?): Path? = resolvePath(this, path)

/**
 * The path to store for file: relative to the project's base directory when the file lies under
 * it, its absolute path otherwise.
 */
fun Project.getPathToStore(file: File): String {
  val basePath = basePath ?: return FileUtil.toSystemIndependentName(file.path)
  val relative = FileUtil.getRelativePath(File(basePath), file)
  return FileUtil.toSystemIndependentName(
    if (relative == null || relative.startsWith("..")) file.absolutePath else relative)
}

fun getSourceFile(project: Project, configuration: DockerDeploymentConfiguration): File? =
  resolveFile(project, configuration.sourceFilePath)

fun setSourceFile(project: Project, configuration: DockerDeploymentConfiguration, file: File) {
  configuration.sourceFilePath = project.getPathToStore(file)
}

/**
 * A null file clears the stored source path.
 */
fun setSourceFile(project: Project, configuration: DockerDeploymentConfiguration, file: VirtualFile?) {
  configuration.sourceFilePath = file?.let { project.getPathToStore(VfsUtilCore.virtualToIoFile(it)) }
}

/**
 * The first file becomes the source file; the rest become the secondary source files.
 */
fun setManySourceFiles(project: Project, configuration: DockerDeploymentConfiguration, files: List<File>) {
  configuration.sourceFilePath = files.firstOrNull()?.let { project.getPathToStore(it) }
  configuration.secondarySourceFiles = files.drop(1).map { project.getPathToStore(it) }
}

/**
 * Image tags are separated by commas or whitespace; blank parts are dropped.
 */
fun String.splitTags(): Array<String> =
  split(',', ' ', '\t', '\n').map { it.trim() }.filter { it.isNotEmpty() }.toTypedArray()

@JvmName("splitTagsOf")
fun splitTags(s: String): Array<String> = s.splitTags()
