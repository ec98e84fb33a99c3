/*
 * Represents a compose service declared in one file with no containers behind it, so it reports an
 * empty container list, no details, and its service name as its display name.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.agent.util.DockerComposeVersion
import com.intellij.docker.agent.util.Version
import com.intellij.openapi.project.Project
import org.jetbrains.annotations.ApiStatus
import java.nio.file.Path

@ApiStatus.Internal
class ComposeServiceNonPhysicalRuntime(
  context: DockerRuntimeContext,
  serviceName: String,
  private val file: Path,
  private val composeProjectRuntime: () -> ComposeApplicationRuntime,
  project: Project
) : ComposeServiceRuntime(
  context,
  serviceName,
  DockerComposeVersion(Version(999, 999, 999)),
  project
) {

  override val containers: List<DockerApplicationRuntime> = emptyList()

  /**
   * The parent comes from the supplier on every access and is not cached.
   */
  override val parent: ComposeApplicationRuntime get() = composeProjectRuntime()

  override val presentableName: String
    get() = serviceName

  override val detailsProvider: DockerRuntimeDetailsProvider = DockerRuntimeDetailsProvider.NO_DETAILS

  /**
   * Each read builds a new one-element set holding the single file.
   */
  override val composeFiles: Set<Path>
    get() = setOf(file)
}
