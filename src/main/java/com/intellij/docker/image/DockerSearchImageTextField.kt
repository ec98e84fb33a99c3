/*
 * Text field whose completion list comes from image search. The provider turns the typed prefix
 * into a flow of search results, passes it through flatMapSuccessfulResults, maps each item to its
 * lookup text and collects everything into one list.
 */
package com.intellij.docker.image

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.docker.image.DockerImageSearchResultProvider.Companion.flatMapSuccessfulResults
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.ui.TextFieldWithAutoCompletion
import com.intellij.ui.TextFieldWithAutoCompletionListProvider
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList

/**
 * A text field for an image name, completed from the image search providers (local images,
 * registries).
 */
class DockerSearchImageTextField(project: Project?) :
  TextFieldWithAutoCompletion<String>(project, ImageNamesProvider(), false, null) {

  private class ImageNamesProvider : TextFieldWithAutoCompletionListProvider<String>(emptyList()) {
    override fun getLookupString(item: String): String = item

    override fun getItems(prefix: String?, cached: Boolean, parameters: CompletionParameters?): Collection<String> {
      // Without a prefix nothing is queried and the list stays empty.
      if (prefix == null) return emptyList()
      // The completion thread blocks until the whole flow has finished, while cancellation of the
      // running progress still ends the wait.
      return runBlockingCancellable {
        DockerImageSearchResultProvider.queryAsFlow(prefix).flatMapSuccessfulResults().map { it.lookupText }.toList()
      }
    }
  }
}
