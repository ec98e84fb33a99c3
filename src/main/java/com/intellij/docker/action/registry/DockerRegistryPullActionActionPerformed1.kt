/*
 * Bridges the coroutine launched by DockerRegistryPullAction to a background progress task, so the
 * pull shows under the action's task name.
 */
package com.intellij.docker.action.registry

import com.intellij.docker.agent.registry.model.DockerRegistry
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress
import java.util.concurrent.CompletableFuture

/**
 * Prints the login notice to the terminal, then suspends until the pull started by
 * [DockerRegistryPullActionActionPerformedClosure1x1] has finished under a progress indicator.
 */
internal suspend fun DockerRegistryPullAction.pullWithProgress(
  pipe: DockerTerminalPipe.WithTty,
  project: Project,
  taskName: String,
  connection: CompletableFuture<DockerServerRuntime>,
  addresses: DockerRegistry.Addresses,
  configuration: DockerRegistryConfiguration,
  registry: String,
  namespace: String,
  repository: DockerRegistry.Repository,
  tag: String?,
) {
  pipe.printInfo(DockerBundle.message("DockerRegistryServiceViewContributor.login.operation"))
  // withBackgroundProgress shows taskName and suspends until the closure finishes; the closure
  // gets the action itself along with the connection, addresses, configuration, terminal pipe and
  // image coordinates.
  withBackgroundProgress(project, taskName,
                         action = DockerRegistryPullActionActionPerformedClosure1x1(connection, addresses, configuration, pipe, registry,
                                                                                    namespace, repository, tag, this))
}
