/*
 * Offers a Docker pull intention for an image name written inside an injection host, and turns
 * that text into a repository tag.
 */
package com.intellij.docker.image

import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.agent.util.unquote
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.impl.source.resolve.reference.PsiReferenceUtil
import com.intellij.psi.util.parents

class DefaultDockerPullIntentionHelper : DockerPullIntentionHelper {
  override fun isAvailable(project: Project, editor: Editor, element: PsiElement): Boolean {
    val psiMethodCallExpression: PsiLanguageInjectionHost =
      element.parents(true).take(3).find { it is PsiLanguageInjectionHost } as? PsiLanguageInjectionHost ?: return false
    // Yields true if any reference of the host is a DockerImagePsiReference; no references or no
    // match gives false.
    return psiMethodCallExpression.references.map { PsiReferenceUtil.findReferenceOfClass(it, DockerImagePsiReference::class.java) != null }.find { it }
           ?: false
  }

  override fun getDockerRepoTag(project: Project, editor: Editor, element: PsiElement) =
    DockerRepoTag.fromString(element.text.unquote())
}
