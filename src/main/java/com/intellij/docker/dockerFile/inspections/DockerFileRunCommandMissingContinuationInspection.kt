/*
 * Flags line breaks inside a Dockerfile RUN instruction that have no backslash continuation, and
 * offers to add the backslashes. Each qualifying whitespace leaf in a RUN command is reported on
 * the element just before it. Every report carries the same fix, which holds the full list of
 * leaves, so applying it from any one report repairs all breaks in that command.
 */
package com.intellij.docker.dockerFile.inspections

import com.intellij.codeInsight.intention.FileModifier
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.docker.dockerFile.DockerPsiFile
import com.intellij.docker.dockerFile.parser.psi.DockerFileRunCommand
import com.intellij.docker.dockerFile.utils.addProblem
import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.impl.source.tree.LeafElement
import com.intellij.psi.util.PsiTreeUtil

class DockerFileRunCommandMissingContinuationInspection : LocalInspectionTool() {
  /**
   * Only Docker files get the real visitor; every other file gets the empty visitor, so the
   * inspection reports nothing there.
   */
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor =
    when (holder.file) {
      is DockerPsiFile -> RunInspector(holder, isOnTheFly)
      else -> PsiElementVisitor.EMPTY_VISITOR
    }

  private class RunInspector(holder: ProblemsHolder, isOnTheFly: Boolean) : DockerFileInspectorBase(holder, isOnTheFly) {
    override fun visitRunCommand(o: DockerFileRunCommand) {
      val parts = PsiTreeUtil.findChildrenOfType(o, PsiWhiteSpace::class.java)
      // A whitespace leaf qualifies only if removing its spaces leaves exactly one newline: "\n
      // " qualifies, while "\n\n" or "\n\t" does not. Breaks right after a comment are skipped.
      val missingContinuations = parts.filter { it.text.filterNot { c -> c == ' ' } == "\n" && it.prevSibling !is PsiComment }
      if (missingContinuations.isEmpty()) return
      for (part in missingContinuations) {
        myHolder.addProblem(part.prevSibling,
                            DockerBundle.message("DockerFileRunCommandMissingContinuationInspection.description"),
                            fixes = *arrayOf(AddBackslashesQuickFix(missingContinuations)),
                            onTheFly = true)
      }
    }
  }

  private class AddBackslashesQuickFix(private val missingContinuations: List<PsiWhiteSpace>) : LocalQuickFix {
    override fun getFamilyName(): String {
      return DockerBundle.message("AddBacklashesQuickFix.intention.family")
    }

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
      for (part in missingContinuations) {
        (part as LeafElement).replaceWithText(if (part.prevSibling is PsiWhiteSpace) "\\\n" else " \\\n")
      }
    }

    override fun getFileModifierForPreview(target: PsiFile): FileModifier {
      // Maps each stored leaf to its counterpart in the preview copy, so the preview edits the
      // copy and not the open file.
      val newMissingContinuations = missingContinuations.map { PsiTreeUtil.findSameElementInCopy(it, target) }
      return AddBackslashesQuickFix(newMissingContinuations)
    }
  }
}
