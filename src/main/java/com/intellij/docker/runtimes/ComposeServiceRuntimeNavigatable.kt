/*
 * Exposes a compose service's PSI element, resolved lazily on first use, both as a navigation
 * target and as its virtual file.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.ui.utils.toNavigatable
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiUtilCore

class ComposeServiceRuntimeNavigatable(private val composeServiceDelegate: Lazy<PsiElement?>) : DockerRuntimeNavigatable {
  override val navigatable: DockerLazyNavigatable = DockerLazyNavigatable {
    composeServiceDelegate.value?.toNavigatable()
  }

  override val virtualFile: VirtualFile?
    get() = PsiUtilCore.getVirtualFile(composeServiceDelegate.value)
}
