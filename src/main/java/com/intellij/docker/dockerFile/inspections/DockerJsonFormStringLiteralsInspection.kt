/*
 * Reports single-quoted string literals in the JSON form of Dockerfile instructions as errors and
 * offers to rewrite them with double quotes. The visitor gathers every single-quoted literal of
 * one JSON parameter list and registers them together with one fix that holds the list. That fix
 * re-parses each literal's unquoted content inside a throwaway ADD instruction and swaps in the
 * resulting double-quoted literal.
 */
package com.intellij.docker.dockerFile.inspections

import com.intellij.codeInsight.intention.FileModifier
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.docker.agent.util.unquote
import com.intellij.docker.dockerFile.DockerLanguage
import com.intellij.docker.dockerFile.DockerPsiFile
import com.intellij.docker.dockerFile.parser.psi.DockerFileAddOrCopyCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileParametersInJsonForm
import com.intellij.docker.dockerFile.parser.psi.DockerFileStringLiteral
import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.util.PsiTreeUtil

class DockerJsonFormStringLiteralsInspection : LocalInspectionTool() {
  private class JsomFormInspector(holder: ProblemsHolder, isOnTheFly: Boolean) : DockerFileInspectorBase(holder, isOnTheFly) {
    override fun visitParametersInJsonForm(o: DockerFileParametersInJsonForm) {
      // Literals are picked by their quote tokens alone, so a fully double-quoted list yields
      // nothing and the early return skips registration.
      val singleQuotedStrings = o.stringLiteralList.filter { it.isSingleQuoted }
      if (singleQuotedStrings.isEmpty()) return
      registerProblem(singleQuotedStrings,
                      DockerBundle.message("DockerJsonFormStringLiteralsInspection.problem"),
                      ProblemHighlightType.GENERIC_ERROR,
                      AddDoubleQuotesFix(singleQuotedStrings))
    }
  }

  /**
   * Non-Docker files get the empty visitor, so the inspection stays silent on them.
   */
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor =
    when (holder.file) {
      is DockerPsiFile -> JsomFormInspector(holder, isOnTheFly)
      else -> PsiElementVisitor.EMPTY_VISITOR
    }

  private class AddDoubleQuotesFix(private val literals: List<DockerFileStringLiteral>) : LocalQuickFix {
    override fun getFamilyName(): String =
      DockerBundle.message("DockerJsonFormStringLiteralsInspection.quickfix")

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
      for (literal in literals) {
        val text = literal.text.unquote()
        // For a literal written 'a.txt' this builds the one-line file ADD ["a.txt"], so the parser
        // produces a properly typed double-quoted literal node.
        val fixed = PsiFileFactory.getInstance(project).createFileFromText(DockerLanguage, "ADD [\"${text}\"]") as DockerPsiFile
        // The casts and !! rely on the parsed text starting with an ADD command that has a JSON
        // form; the first literal of that form replaces the original.
        literal.replace((fixed.firstChild as DockerFileAddOrCopyCommand).parametersInJsonForm!!.stringLiteralList.first())
      }
    }

    override fun getFileModifierForPreview(target: PsiFile): FileModifier {
      // Rebinds each literal to the preview copy, so the preview edits the copy rather than the
      // open file.
      val newLiterals = literals.map { PsiTreeUtil.findSameElementInCopy(it, target) }
      return AddDoubleQuotesFix(newLiterals)
    }
  }
}

private val DockerFileStringLiteral.isSingleQuoted: Boolean
  get() {
    // Checks only the first and last child tokens: 'x' counts as single-quoted, while "x" or an
    // unquoted word does not.
    return firstChild.text == "'" && lastChild.text == "'"
  }
