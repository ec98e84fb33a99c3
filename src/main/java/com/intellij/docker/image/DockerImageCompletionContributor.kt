/*
 * Supplies basic-completion items for image names. It first confirms that the caret sits on an
 * image reference, then streams registry search results for the current prefix into the result set
 * as lookup elements with icons. The reference only decides whether completion runs, and the query
 * itself uses the prefix matcher's text.
 */
package com.intellij.docker.image

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.docker.ui.utils.icon
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.source.resolve.reference.PsiReferenceUtil
import com.intellij.psi.util.parents

/**
 * Docker image completion for positions holding a [DockerImagePsiReference].
 */
class DockerImageCompletionContributor : CompletionContributor() {
  override fun fillCompletionVariants(parameters: CompletionParameters, result: CompletionResultSet) {
    ProgressManager.checkCanceled()

    // Smart and other completion types get no image suggestions.
    if (parameters.completionType != CompletionType.BASIC) return
    // The fallback checks originalPosition and at most two of its ancestors, since take(3) counts
    // the element itself. With no match anywhere, nothing is added.
    val reference =
      parameters.findReferenceOfClass<DockerImagePsiReference>()
      // otherwise look for an injection host among the nearest parents and take its image reference
      ?: parameters.originalPosition
        ?.parents(withSelf = true)
        ?.take(3)
        ?.firstOrNull { it is PsiLanguageInjectionHost }
        ?.references
        ?.firstNotNullOfOrNull { PsiReferenceUtil.findReferenceOfClass(it, DockerImagePsiReference::class.java) }
      ?: return

    // Blocks the completion thread until the flow finishes while still honouring completion
    // cancellation.
    runBlockingCancellable {
      val prefix = result.prefixMatcher.prefix
      with(DockerImageSearchResultProvider) {
        queryAsFlow(prefix = prefix)
          .flatMapSuccessfulResults()
          .collect {
            result.addElement(LookupElementBuilder.create(it.lookupText).withIcon(it.icon))
          }
      }
    }
  }
}

/**
 * Prefers the reference on the position's parent and otherwise asks the file for one at the caret
 * offset. It then unwraps that reference to a T, returning null when there is no reference or none
 * matches.
 */
private inline fun <reified T : PsiReference> CompletionParameters.findReferenceOfClass(): T? {
  @Suppress("OverrideOnly") val ref = (this.position.parent.reference
                                       ?: this.position.containingFile.findReferenceAt(this.offset)) ?: return null
  return PsiReferenceUtil.findReferenceOfClass(ref, T::class.java)
}
