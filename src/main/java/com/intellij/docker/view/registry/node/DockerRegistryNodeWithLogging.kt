/*
 * Marks registry nodes that provide a Docker logs panel for their content.
 */
package com.intellij.docker.view.registry.node

import com.intellij.docker.view.details.DockerLogsPanel
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
interface DockerRegistryNodeWithLogging {
  val panel: DockerLogsPanel
}
