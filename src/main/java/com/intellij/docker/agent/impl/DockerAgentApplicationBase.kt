/*
 * Gives Docker agent applications a shared base whose client, object mapper and agent are read
 * from one context on every access. Subclasses supply only the docker-java inspection call;
 * inspectJson runs it as a context API task, turns a not-found error into an ApiTaskException and
 * renders the result as pretty-printed JSON.
 */
package com.intellij.docker.agent.impl

import com.fasterxml.jackson.databind.ObjectMapper
import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.api.exception.NotFoundException
import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentApplication
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.i18n.DockerAgentBundle
import org.jetbrains.annotations.Nls
import java.util.concurrent.CompletableFuture

internal abstract class DockerAgentApplicationBase(
  protected val context: DockerAgentContext,
) : DockerAgentApplication {

  internal val client: DockerClient get() = context.client
  internal val objectMapper: ObjectMapper get() = context.objectMapper

  override val agent: DockerAgent get() = context.agent

  override fun inspectJson(): CompletableFuture<String> = context.promiseApiTask {
    val response = try {
      callDockerJavaInspection()
    }
    catch (nfe: NotFoundException) {
      // Only NotFoundException is wrapped; any other exception from the inspection leaves
      // unchanged.
      throw ApiTaskException(nfe)
    }
    // A null response is serialized by Jackson as the text null.
    objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(response)
  }

  @Throws(NotFoundException::class)
  protected abstract suspend fun callDockerJavaInspection(): Any?

  companion object {
    @Nls
    internal fun Array<String>?.joinForPresentableName(): String {
      // Duplicates are dropped and names sorted, so ["b", "a", "b"] gives "a, b"; a null or empty
      // array gives the localized unknown message.
      return if (this != null && isNotEmpty()) toSortedSet().joinToString(", ") { it } else DockerAgentBundle.message(
        "DockerAgentApplicationBase.unknown")
    }
  }
}
