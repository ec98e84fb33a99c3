/*
 * Registers the Dockerfile completion providers against PSI patterns and sets the dummy identifier
 * that completion inserts at the caret. Keyword completion covers any Dockerfile element, and
 * image completion uses its own pattern. Variable completion covers Dockerfile elements whose
 * parent is a simple or full variable reference. The FROM-option provider is limited to regular
 * values that sit three levels below an ADD or COPY command.
 */
package com.intellij.docker.dockerFile.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionInitializationContext
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.docker.dockerFile.parser.psi.DockerFileAddOrCopyCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileRegularValue
import com.intellij.docker.dockerFile.parser.psi.DockerFileVariableRefFull
import com.intellij.docker.dockerFile.parser.psi.DockerFileVariableRefSimple
import com.intellij.docker.dockerFile.utils.isDockerFilePsiElementPattern
import com.intellij.docker.dockerFile.utils.isDockerImagePsiElementPattern
import com.intellij.patterns.PlatformPatterns.psiElement

class DockerfileCompletionContributor : CompletionContributor() {
  companion object {
    /**
     * Each pattern is kept as a lambda, so every invoke builds a fresh pattern object.
     */
    private val variableRefSimpleIsParent = { psiElement().withParent(DockerFileVariableRefSimple::class.java) }
    private val variableRefFullIsParent =   { psiElement().withParent(DockerFileVariableRefFull::class.java) }
    private val regularValueIsParent =      { psiElement().withParent(DockerFileRegularValue::class.java) }

    /**
     * Level 3 is the great-grandparent, since level 1 is the direct parent.
     */
    private val thisIsAddOrCopyCommandChild = {
      psiElement().withSuperParent(3, DockerFileAddOrCopyCommand::class.java)
    }

    const val dummyIdentifier =
      "MAINTAINER "

  }

  init {
    val isDocker = isDockerFilePsiElementPattern()
    extend(CompletionType.BASIC, isDocker, DockerKeywordCompletionProvider())
    extend(CompletionType.BASIC, isDockerImagePsiElementPattern(), DockerImageCompletionProvider())
    // andOr keeps isDocker and requires that at least one of the two reference patterns also
    // matches.
    extend(CompletionType.BASIC, isDocker.andOr(variableRefSimpleIsParent.invoke(), variableRefFullIsParent.invoke()),
           DockerVarCompletionProvider())
    extend(CompletionType.BASIC,
           isDocker.and(regularValueIsParent.invoke().and(thisIsAddOrCopyCommandChild.invoke())),
           DockerFromOptionCompletionProvider())
  }

  override fun beforeCompletion(context: CompletionInitializationContext) {
    // The identifier is set before delegating to super, so it applies to every completion this
    // contributor handles.
    context.dummyIdentifier = dummyIdentifier
    super.beforeCompletion(context)
  }
}
