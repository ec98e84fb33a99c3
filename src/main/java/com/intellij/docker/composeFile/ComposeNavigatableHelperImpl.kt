/*
 * Finds the key elements of the services declared in compose files so that a service name can lead
 * to its definition. Both lookups go through serviceKeyValues, which yields nothing for a file
 * that is not a YAML compose file.
 */
package com.intellij.docker.composeFile

import com.intellij.docker.compose.ComposeNavigatableHelper
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import java.io.File
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping

class ComposeNavigatableHelperImpl : ComposeNavigatableHelper {
  override fun findComposeService(project: Project, file: File, serviceName: String): PsiElement? {
    // A file that the local file system cannot find, or that has no PSI, gives null.
    val virtualFile = LocalFileSystem.getInstance().findFileByIoFile(file) ?: return null
    val psiFile = PsiManager.getInstance(project).findFile(virtualFile) ?: return null
    // When several documents declare the same service name, the first one in document order wins.
    return serviceKeyValues(psiFile).firstOrNull { it.keyText == serviceName }?.key
  }

  override fun findAllComposeServices(file: PsiFile): List<PsiElement> = serviceKeyValues(file).mapNotNull { it.key }

  // The entries of the top-level "services" mapping of every document of a compose file.
  private fun serviceKeyValues(file: PsiFile): List<YAMLKeyValue> {
    // The "services" value counts only when it is itself a mapping; a scalar or sequence there
    // adds no services.
    if (file !is YAMLFile || !file.isDockerComposeFile()) return emptyList()
    return file.documents.flatMap { document ->
      val services = (document.topLevelValue as? YAMLMapping)?.getKeyValueByKey("services")?.value as? YAMLMapping
      services?.keyValues.orEmpty()
    }
  }
}
