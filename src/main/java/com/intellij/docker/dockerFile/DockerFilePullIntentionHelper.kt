/*
 * Lets the pull intention act on the image of a FROM command. It is available only when the
 * element lies in a name chain whose parent is a FROM command. The reference it pulls is the
 * command's text from the start of the first name chain to the end of the last, parsed by
 * DockerRepoTag.fromString.
 */
package com.intellij.docker.dockerFile

import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.dockerFile.parser.psi.DockerFileFromCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileNameChain
import com.intellij.docker.image.DockerPullIntentionHelper
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil

/**
 * Lets the pull intention pull the image that a FROM command names, from its first name part to its last.
 */
class DockerFilePullIntentionHelper : DockerPullIntentionHelper {
  override fun isAvailable(project: Project, editor: Editor, element: PsiElement): Boolean = imageName(element) != null

  override fun getDockerRepoTag(project: Project, editor: Editor, element: PsiElement): DockerRepoTag? =
    imageName(element)?.let(DockerRepoTag::fromString)

  private fun imageName(element: PsiElement): String? {
    // The search includes the element itself; a chain whose parent is not a FROM command gives
    // null.
    val from = PsiTreeUtil.getParentOfType(element, DockerFileNameChain::class.java, false)?.parent as? DockerFileFromCommand ?: return null
    val parts = from.nameChainList
    // Offsets are relative to the command, so text between the chains is kept; chains starting at
    // 5 and 12, the last one 4 long, give the substring from 5 to 16.
    return from.text.substring(parts.first().startOffsetInParent, parts.last().startOffsetInParent + parts.last().textLength)
  }
}
