package com.intellij.docker.compose.configuration.beans.parse

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration

import kotlinx.coroutines.CoroutineScope

/**
 * Generates a Docker Compose configuration based on a given configuration, files and environment file path.
 *
 * @param config The cloud configuration to be used.
 * @param files A list of file paths to be considered for the configuration.
 * @param envFilePath The path to the environment file, if any.
 */
internal class DockerComposeFileConfigurationProviderGetConfigForClosure(
  private val config: DockerCloudConfiguration,
  private val files: List<String>,
  private val envFilePath: String?,
) : suspend (CoroutineScope) -> DockerComposeConfiguration {
  /**
   * Builds the cache key from the CLI's executable path as well as the files. Switching the
   * compose executable therefore gets a separate entry, even for identical files.
   */
  override suspend fun invoke(scope: CoroutineScope): DockerComposeConfiguration {
    val cli = config.createDockerComposeCli()
    val parser = createToolBasedParser(cli)
    val key = DockerComposeConfigurationKey(
      cli.exePath,
      files,
      envFilePath
    )
    val cacheValue = DockerComposeFileConfigurationProvider.computeComposeConfiguration(config, key, parser)
    // Suspends until the shared parse finishes. A failure in that parse is rethrown here, to every
    // caller awaiting the same cache value.
    return cacheValue.promise.await()
  }
}
