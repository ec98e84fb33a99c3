/*
 * Defines the Dockerfile file type bound to DockerLanguage; the private constructor leaves
 * DOCKER_FILE_TYPE as the only instance.
 */
package com.intellij.docker.dockerFile

import com.intellij.docker.DockerIcons
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.Icon

class DockerFileType private constructor() : LanguageFileType(DockerLanguage) {
  override fun getName(): String = "Dockerfile"

  override fun getDescription(): String = "Dockerfile"

  override fun getDefaultExtension(): String = "dockerfile"

  override fun getIcon(): Icon? = DockerIcons.Docker

  /**
   * Recognizes a Dockerfile by its name: `Dockerfile`, `Dockerfile.<suffix>` such as `Dockerfile.dev`,
   * or the `.dockerfile` extension, ignoring case.
   */
  fun isMyFileType(file: VirtualFile): Boolean {
    val name = file.name
    // "dockerfile", "Dockerfile.dev" and "app.DOCKERFILE" match; "my.Dockerfile.bak" does not,
    // since its name starts with "my." and its extension is "bak".
    return name.equals(FILE_NAME, ignoreCase = true) ||
           name.startsWith("$FILE_NAME.", ignoreCase = true) ||
           file.extension.equals(defaultExtension, ignoreCase = true)
  }

  companion object {
    const val FILE_NAME: String = "Dockerfile"

    @JvmField
    val DOCKER_FILE_TYPE: DockerFileType = DockerFileType()
  }
}
