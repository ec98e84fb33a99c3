/*
 * Base for runtimes backed by a concrete agent object of type APP, which supplies their display
 * name and inspect JSON.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.agent.DockerAgentApplication
import com.intellij.openapi.project.Project
import java.util.concurrent.CompletableFuture

abstract class DockerPhysicalRuntime<APP : DockerAgentApplication>(
  context: DockerRuntimeContext,
  project: Project,
) : DockerRuntimeBase(context, project) {
  /**
   * Drops a leading slash, and falls back to uniqueName when the agent gives no name.
   */
  final override val presentableName: String
    get() = agentApplication.presentableName?.removePrefix("/") ?: agentApplication.uniqueName

  abstract val id: String
  abstract val agentApplication: APP

  fun inspectJson(): CompletableFuture<String> =
    agentApplication.inspectJson()
}
