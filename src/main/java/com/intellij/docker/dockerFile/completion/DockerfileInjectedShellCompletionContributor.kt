/*
 * Extends variable completion to shell code injected into a Dockerfile. The pattern condition
 * accepts an element only if it is a shell element, is injected into a Dockerfile, and is either a
 * "var" token or has a SHELL_PARAMETER_EXPANSION parent. Accepted positions go to
 * DockerVarCompletionProvider, which looks up declarations in the host Dockerfile.
 */
package com.intellij.docker.dockerFile.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.docker.dockerFile.utils.isInjectedToDockerFile
import com.intellij.docker.dockerFile.utils.isShellElement
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.util.elementType
import com.intellij.util.ProcessingContext

/**
 * Offers variable completion for shell code injected into a Dockerfile.
 */
class DockerfileInjectedShellCompletionContributor : CompletionContributor() {
  init {
    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement().with(object :
                                                PatternCondition<PsiElement>("isShellInjectedToDockerfile") {
             override fun accepts(t: PsiElement, context: ProcessingContext?): Boolean {
               // Both element types are compared by their toString names rather than by type
               // objects.
               val type = t.elementType.toString()
               val parentType = t.parent.elementType.toString()
               return isShellElement(t) &&
                      isInjectedToDockerFile(t) &&
                      (type == "var" || parentType == "SHELL_PARAMETER_EXPANSION")
             }
           }),
           DockerVarCompletionProvider())
  }
}
