/*
 * Completes the value of a --from option with the stage names declared by FROM commands that begin
 * before the command holding the option. Only the file's top-level FROM commands are scanned, and
 * a stage declaration that contains parse errors is skipped.
 */
package com.intellij.docker.dockerFile.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.docker.dockerFile.parser.psi.DockerFileFromCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileRegularOption
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.startOffset
import com.intellij.util.ProcessingContext

/**
 * Offers the names of the stages declared before the command for the value of its `--from` option.
 */
class DockerFromOptionCompletionProvider : CompletionProvider<CompletionParameters>() {
  override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
    val option = PsiTreeUtil.getParentOfType(parameters.position, DockerFileRegularOption::class.java) ?: return
    // Option names are compared ignoring case, so --FROM is completed too; an option with no name
    // never matches.
    if (!option.identifier?.text.equals("from", ignoreCase = true)) return
    val command = option.parent ?: return
    // Later stages are left out: a command at offset 200 sees a stage declared at 0, but not one
    // declared at 300.
    command.containingFile.children
      .filterIsInstance<DockerFileFromCommand>()
      .filter { it.startOffset < command.startOffset }
      .mapNotNull { it.fromStageDeclaration }
      .filterNot { PsiTreeUtil.hasErrorElements(it) }
      .forEach { result.addElement(LookupElementBuilder.create(it.declaredName.text)) }
  }
}
