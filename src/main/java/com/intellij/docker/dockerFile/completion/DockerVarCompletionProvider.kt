/*
 * Suggests the names declared by ENV and ARG instructions in the current build stage that appear
 * before the caret. The caret may be in the Dockerfile itself or inside shell code injected into
 * it. For injected shell, a leading "$" is dropped from the match prefix. The search then starts
 * from the injection host, so that offsets are compared within the Dockerfile. addPrevDefinedEnvs
 * does the search, and buildLookupElement shapes each suggestion.
 */
package com.intellij.docker.dockerFile.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.docker.dockerFile.parser.psi.DockerFileArgCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileEnvCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileFromCommand
import com.intellij.docker.dockerFile.utils.findInjectionHost
import com.intellij.docker.dockerFile.utils.findRoot
import com.intellij.docker.dockerFile.utils.isInjectedToDockerFile
import com.intellij.docker.dockerFile.utils.isShellElement
import com.intellij.icons.AllIcons
import com.intellij.psi.PsiElement
import com.intellij.psi.util.startOffset
import com.intellij.util.ProcessingContext

class DockerVarCompletionProvider : CompletionProvider<CompletionParameters>() {
  override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
    val position = parameters.position
    if (isShellElement(position) && isInjectedToDockerFile(position)) {
      val normalizedResult = normalizePrefix(result)
      val host = findInjectionHost(position)!!
      addPrevDefinedEnvs(normalizedResult, host)
    }
    else {
      addPrevDefinedEnvs(result, position)
    }
  }

  private fun addPrevDefinedEnvs(result: CompletionResultSet, cur: PsiElement) {
    val file = cur.findRoot()
    // Only top-level children of the root that start before the caret are scanned; if no root is
    // found, the list is empty and nothing is suggested.
    val elements = file?.children?.filter { it.startOffset < cur.startOffset } ?: emptyList()

    // The latest FROM before the caret marks the stage start, so e.g. "FROM a / ENV X=1 / FROM b /
    // ARG Y" then caret offers only Y; without any FROM nothing is offered.
    val lastFrom = elements.lastOrNull { it is DockerFileFromCommand } ?: return
    val envs = elements
      .filter { it is DockerFileEnvCommand || it is DockerFileArgCommand }
      .filter { it.startOffset > lastFrom.startOffset }
    envs.forEach {
      when (it) {
        is DockerFileEnvCommand -> {
          // The unstructured ENV form contributes its name only when one was parsed, while every
          // entry of the regular list always contributes.
          val singleDeclaration = it.envUnstructuredDeclaration
          if (singleDeclaration != null) {
            val name = singleDeclaration.declaredName?.text
            if (name != null) result.addElement(buildLookupElement(name))
          }
          it.envRegularDeclarationList.forEach {
            val name = it.declaredName.text
            result.addElement(buildLookupElement(name))
          }
        }
        is DockerFileArgCommand -> {
          val argDeclaration = it.argDeclaration
          if (argDeclaration != null) {
            val name = argDeclaration.declaredName?.text
            if (name != null) result.addElement(buildLookupElement(name))
          }
        }
      }
    }
  }

  private fun normalizePrefix(result: CompletionResultSet): CompletionResultSet {
    // For example the prefix "$HO" becomes "HO" so it matches "HOME"; a prefix without "$" is left
    // as is.
    val intellijMatchesPrefixOnly = result.prefixMatcher.prefix.removePrefix("$")
    return result.withPrefixMatcher(intellijMatchesPrefixOnly)
  }

  private fun buildLookupElement(name: String): LookupElementBuilder =
    LookupElementBuilder.create(name).withIcon(AllIcons.Nodes.Gvariable)
}
