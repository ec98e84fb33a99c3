/*
 * Builds editor fold regions for a Dockerfile and picks the collapsed text shown for each one.
 * buildLanguageFoldRegions makes three passes over the file's top-level children. They add regions
 * for "##"-delimited comment blocks, for each RUN command, and for each stage of a multi-stage
 * file. Every region is attached to the file element. getLanguagePlaceholderText then looks at
 * what lies at a region's start offset, preferring a comment, then a FROM, then a RUN, and cuts
 * that text to at most 80 characters plus " ...".
 */
package com.intellij.docker.dockerFile

import com.intellij.docker.dockerFile.parser.psi.DockerFileFromCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileRunCommand
import com.intellij.docker.dockerFile.parser.psi.DockerPsiCommand
import com.intellij.lang.ASTNode
import com.intellij.lang.folding.CustomFoldingBuilder
import com.intellij.lang.folding.FoldingDescriptor
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.startOffset

class DockerFileFoldingBuilder : CustomFoldingBuilder() {
  override fun buildLanguageFoldRegions(
    descriptors: MutableList<FoldingDescriptor>,
    root: PsiElement,
    document: Document,
    quick: Boolean,
  ) {
    // Any other root produces no regions.
    val dockerFile = root as? DockerPsiFile ?: return

    // Regions are added only when isContentsLoaded() returns true. The three passes append in this
    // order and their regions may nest, for example a RUN region inside its stage region.
    if (dockerFile.isContentsLoaded()) {
      buildCommentBlocks(descriptors, dockerFile)
      buildRunCommands(descriptors, dockerFile)
      buildStageBlocks(descriptors, dockerFile)
    }
  }

  /**
   * Every region starts out expanded.
   */
  override fun isRegionCollapsedByDefault(node: ASTNode): Boolean {
    return false
  }

  @Suppress("detekt.NestedBlockDepth")
  private fun buildCommentBlocks(descriptors: MutableList<FoldingDescriptor>, dockerFile: DockerPsiFile) {
    // walk the top-level siblings; a pair of "##" comments encloses a block,
    // a command in between resets the pending block start
    var blockStart: PsiComment? = null
    // Despite its name, this variable walks every top-level sibling, including whitespace and
    // commands.
    var comment: PsiElement? = dockerFile.firstChild
    while (comment != null) {
      when (comment) {
        is DockerPsiCommand ->
          blockStart = null

        is PsiComment -> {
          val commentText: String = comment.text
          // The text is trimmed first, so indentation is ignored, and a single-"#" comment neither
          // opens nor closes a block.
          if (commentText.trim().startsWith("##")) {
            if (blockStart == null) {
              blockStart = comment
            }
            else {
              // The region runs from the start of the opening "##" comment to the end of the
              // closing one, so both marker lines are folded away.
              descriptors.add(FoldingDescriptor(dockerFile, rangeBetween(blockStart, comment)))
              blockStart = null
            }
          }
        }
      }

      comment = comment.nextSibling
    }
  }

  private fun buildRunCommands(
    descriptors: MutableList<FoldingDescriptor>,
    dockerFile: DockerPsiFile,
  ) {
    dockerFile.children.filterIsInstance<DockerFileRunCommand>().forEach {
      descriptors.add(FoldingDescriptor(dockerFile, it.textRange))
    }
  }

  private fun buildStageBlocks(
    descriptors: MutableList<FoldingDescriptor>,
    dockerFile: DockerPsiFile,
  ) {
    val commands = dockerFile.children.filterIsInstance<DockerPsiCommand>()
    val fromCommands = commands.filterIsInstance<DockerFileFromCommand>()
    if (fromCommands.size <= 1) {
      // skip single-stage dockerfile
      return
    }

    var blockStart: DockerPsiCommand? = null
    var blockEnd: DockerPsiCommand? = null
    // For FROM a, RUN x, FROM b, COPY y, this yields FROM a..RUN x when FROM b is reached, and
    // FROM b..COPY y after the loop. Commands before the first FROM belong to no stage.
    for (command in commands) {
      if (command is DockerFileFromCommand) {
        if (blockStart != null) {
          descriptors.add(FoldingDescriptor(dockerFile, rangeBetween(blockStart, blockEnd)))
        }

        blockStart = command
      }

      // This is updated after the FROM check, so at a FROM it still holds the previous stage's
      // last command.
      blockEnd = command
    }

    (blockStart as? DockerFileFromCommand)?.let {
      descriptors.add(FoldingDescriptor(dockerFile, rangeBetween(it, blockEnd)))
    }
  }

  /**
   * A null end gives the range of the start element alone.
   */
  private fun rangeBetween(start: PsiElement, end: PsiElement?): TextRange {
    return TextRange(start.textRange.startOffset, (end ?: start).textRange.endOffset)
  }

  /**
   * A comment at the start offset wins, then a FROM command, then a RUN command. A RUN such as
   * "RUN a \" followed by an indented "&& b" becomes "RUN a && b ...", though the 80-character cut
   * happens before the whitespace is collapsed.
   */
  override fun getLanguagePlaceholderText(node: ASTNode, range: TextRange): String {
    return when (val psiFile = node.psi as? DockerPsiFile) {
      // something is completely wrong
      null -> ELLIPSIS

      else -> {
        // comments take the top priority
        PsiTreeUtil.findElementOfClassAtOffset(psiFile, range.startOffset, PsiComment::class.java, false)?.let { comment ->
          return findFirstNonTrivialCommentText(comment, range).ensurePrefix("#").limitLength() + ELLIPSIS
        }

        // FROM command
        PsiTreeUtil.findElementOfClassAtOffset(psiFile, range.startOffset, DockerFileFromCommand::class.java, false)?.let { command ->
          return command.text.limitLength() + ELLIPSIS
        }

        // RUN command - what is actually run
        PsiTreeUtil.findElementOfClassAtOffset(psiFile, range.startOffset, DockerFileRunCommand::class.java, false)?.let { command ->
          return command.text
            .limitLength()
            .trim()
            .replace("\\\n", "")
            .replace("\\s+".toRegex(), " ") + ELLIPSIS
        }

        return ELLIPSIS
      }
    }
  }

  /**
   * Walks sibling comments from the given one while they start inside the range, skipping any made
   * only of spaces and '#'. For example, "##" followed by "# Build stage" returns "Build stage",
   * which is later shown as "# Build stage ...". If every comment is blank, it falls back to the
   * first comment's trimmed text.
   */
  private fun findFirstNonTrivialCommentText(comment: PsiComment, range: TextRange): String {
    var nextComment: PsiComment? = comment
    while (nextComment != null && nextComment.startOffset < range.endOffset) {
      val text = nextComment.text.trim(' ', '#')
      if (text.isNotBlank()) {
        return text
      }
      nextComment = PsiTreeUtil.getNextSiblingOfType(nextComment, PsiComment::class.java)
    }

    return comment.text.trim()
  }

  companion object {
    private const val MAX_PLACEHOLDER_LEN = 80
    private const val ELLIPSIS = " ..."

    /**
     * Strings shorter than max are returned unchanged.
     */
    private fun String.limitLength(max: Int = MAX_PLACEHOLDER_LEN) : String {
      return substring(0, kotlin.math.min(max, length))
    }

    private fun String.ensurePrefix(prefix: String, padding: String = " "): String {
      return if (startsWith(prefix)) this else prefix + padding + this
    }
  }
}
