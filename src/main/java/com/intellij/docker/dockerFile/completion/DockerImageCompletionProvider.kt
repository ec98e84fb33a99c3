package com.intellij.docker.dockerFile.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.docker.image.DockerImageSearchResultProvider
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.util.ProcessingContext

/**
 * Offers the image names that the registered image search providers find, such as the local images,
 * for the image of a FROM command.
 */
class DockerImageCompletionProvider : CompletionProvider<CompletionParameters>() {
  override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
    runBlockingCancellable {
      with(DockerImageSearchResultProvider) {
        queryAsFlow(prefix = result.prefixMatcher.prefix)
          .flatMapSuccessfulResults()
          .collect { result.addElement(LookupElementBuilder.create(it.lookupText)) }
      }
    }
  }
}
