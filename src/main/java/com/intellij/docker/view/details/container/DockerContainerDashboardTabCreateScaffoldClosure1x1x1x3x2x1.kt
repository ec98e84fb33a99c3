/*
 * Used by the env-var remove action; invoke forwards the CreateContainerCmd modifier to the tab's
 * applyConfig and returns its future.
 */
package com.intellij.docker.view.details.container

import com.github.dockerjava.api.command.CreateContainerCmd
import java.util.concurrent.CompletableFuture

// Function reference to DockerContainerDashboardTab.applyConfig bound to the given receiver.
internal class DockerContainerDashboardTabCreateScaffoldClosure1x1x1x3x2x1 (
  private val receiver: Any
) : Function1<(CreateContainerCmd) -> Unit, CompletableFuture<Unit>> {

  /**
   * Any other receiver type makes this cast throw ClassCastException.
   */
  override fun invoke(p0: (CreateContainerCmd) -> Unit): CompletableFuture<Unit> =
    (receiver as DockerContainerDashboardTab).applyConfig(p0)

}
