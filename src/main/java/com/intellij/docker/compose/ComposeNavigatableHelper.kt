package com.intellij.docker.compose

import com.intellij.openapi.components.serviceOrNull
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import java.io.File

/**
 * Finds compose services in compose files, for navigation. Optional: null where compose files cannot be read as PSI.
 */
interface ComposeNavigatableHelper {
  /** The key of service [serviceName] in compose file [file], or null if the file does not define it. */
  fun findComposeService(project: Project, file: File, serviceName: String): PsiElement?

  /** The keys of all services defined in compose file [file]. */
  fun findAllComposeServices(file: PsiFile): List<PsiElement>

  companion object {
    @JvmStatic
    fun getInstance(): ComposeNavigatableHelper? = serviceOrNull()
  }
}
