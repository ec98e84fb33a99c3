/*
 * Offers Dockerfile instruction keywords as completions, but only where an instruction can start:
 * when nothing visible precedes the caret on its line, or when the only thing before it is
 * ONBUILD. addCompletions checks the position and then hands off to addCommandKeywords.
 */
package com.intellij.docker.dockerFile.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.docker.dockerFile.lexer.DockerTokenTypeSets
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext

class DockerKeywordCompletionProvider : CompletionProvider<CompletionParameters>() {
  override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
    val insertedDummy = parameters.position
    if (insertedDummy is PsiComment) return
    val prevLeafAtTheSameLine = insertedDummy.prevVisibleLeafAtTheSameLine()
    // A null neighbour means the caret opens the line; ONBUILD is accepted because another
    // instruction follows it.
    if (prevLeafAtTheSameLine == null || prevLeafAtTheSameLine.node.elementType === DockerTokenTypes.ONBUILD)
      addCommandKeywords(result)
  }

  private fun addCommandKeywords(result: CompletionResultSet) {
    for (commandToken in DockerTokenTypeSets.COMMANDS.types) {
      // Each token type in COMMANDS becomes one lookup item, with the token type itself as the
      // lookup object.
      result.addElement(LookupElementBuilder.create(commandToken))
    }
  }
}
