package com.intellij.docker.dockerFile

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.codeInsight.daemon.impl.LineMarkersPass
import com.intellij.docker.dockerFile.parser.psi.DockerFileFromCommand
import com.intellij.docker.dockerFile.parser.psi.DockerPsiCommand
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil

/**
 * Places a separator before every stage of a multi-stage Dockerfile except the first one.
 */
class DockerFileStageSeparatorProvider : LineMarkerProvider {
  companion object {
    /**
     * @return whether [this] is a part of the command that is placed before the actual code.
     */
    private fun PsiElement.isCommandPrefix(): Boolean =
      when {
        // Comments are always part of the prefix, so a comment run directly above FROM moves the
        // separator above it.
        this is PsiComment -> true
        // the whitespace is not a blank line separator
        this is PsiWhiteSpace && !this.getText().contains("\n\n") -> true
        else -> false
      }

    /**
     * @param this a docker command, possibly preceded by comments and whitespace.
     * @return the first leaf of the comments and whitespace directly preceding the command, or its own first leaf
     */
    private fun DockerPsiCommand.findAnchorElement(): PsiElement {
      var result: PsiElement = PsiTreeUtil.getDeepestFirst(this)
      // The walk is capped at 999 steps, so a very long run of comments stops extending the anchor
      // there.
      var cerber: Int = 1_000
      while (--cerber > 0) {
        val leaf: PsiElement? = PsiTreeUtil.prevLeaf(result)
        if (leaf == null) break
        if (leaf.isCommandPrefix()) {
          result = leaf
        }
        else {
          break
        }
      }
      return result
    }
  }

  override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
    if (element !is DockerFileFromCommand) return null
    val file: DockerPsiFile = element.containingFile as? DockerPsiFile ?: return null
    val fromCommands = file.getChildren().filterIsInstance<DockerFileFromCommand>()

    // The first stage gets no separator; a single-stage file gets none at all.
    if (fromCommands.size > 1 && element != fromCommands.first()) {
      // Anchoring at the first prefix leaf puts the separator above the stage's leading comments.
      return LineMarkersPass.createMethodSeparatorLineMarker(element.findAnchorElement(), EditorColorsManager.getInstance())
    }

    return null
  }
}
