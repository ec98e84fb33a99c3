package com.intellij.docker

import com.intellij.execution.configurations.GeneralCommandLine

internal class DockerCloudConfigurationCliProcessCreatorClosure1x1x1(
  private val provider: suspend (DockerCloudConfiguration, GeneralCommandLine) -> Process,
  private val configuration: DockerCloudConfiguration,
) : suspend (GeneralCommandLine) -> Process {
  /**
   * Binds the configuration so callers supply only the command line.
   */
  override suspend fun invoke(commandLine: GeneralCommandLine): Process = provider(configuration, commandLine)
}
