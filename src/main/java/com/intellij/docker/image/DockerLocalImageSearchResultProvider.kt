/*
 * Offers completion candidates from images already on the local machine by running the Docker CLI
 * image listing once per query. Each output line is parsed as JSON into Image and mapped to lookup
 * elements, and the whole list is emitted as a single Result whose failure is logged.
 */
package com.intellij.docker.image

import com.fasterxml.jackson.annotation.JsonProperty
import com.intellij.docker.agent.image.search.DockerSearch
import com.intellij.docker.agent.util.mapJsonTo
import com.intellij.docker.agent.util.safeCatching
import com.intellij.docker.cli.DockerCliExecutor
import com.intellij.openapi.diagnostic.Logger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withTimeout

class DockerLocalImageSearchResultProvider : DockerImageSearchResultProvider() {
  override fun queryAsFlow(prefix: String): Flow<Result<List<DockerSearch.LookupElement>>> = flow {
    emit(
      safeCatching {
        // The CLI call is bounded at 2000 ms so a slow or stuck daemon cannot stall completion.
        val images: List<Image> = withTimeout(2000) {
          DockerCliExecutor.createLocal().run(arrayOf("image", "ls", "--format={{json .}}")) { stdout -> stdout.map { it.mapJsonTo<Image>() } }
        }
        // A prefix containing ':' asks for tags rather than image names
        if (prefix.contains(":")) {
          // Every local image is offered whatever the prefix; for example, repository nginx with
          // tag latest yields nginx:latest.
          images.map { DockerSearch.LookupElement("${it.repository}:${it.tag}", null, DockerSearch.LookupElement.Kind.TAG) }
        }
        else {
          images.map { DockerSearch.LookupElement(it.repository, null, DockerSearch.LookupElement.Kind.IMAGE) }
        }
      }.onFailure { logger.warn(it) }
    )
  }

  /**
   * One line of `docker image ls --format={{json .}}`; other fields are ignored.
   */
  private data class Image(
    @JsonProperty("Repository") val repository: String,
    @JsonProperty("Tag") val tag: String,
  )

  companion object {
    private val logger = Logger.getInstance(DockerDefaultImageSearchResultProvider::class.java)
  }
}
