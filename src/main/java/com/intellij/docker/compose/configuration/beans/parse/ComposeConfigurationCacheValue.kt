package com.intellij.docker.compose.configuration.beans.parse

import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration

import kotlinx.coroutines.Deferred

/**
 * A class representing a cache value for Docker Compose configuration.
 *
 * @property modificationStamp A long array that holds the modification timestamp data.
 * @property promise A deferred result of a DockerComposeConfiguration object.
 * This value is used to hold the actual data related to the Docker Compose configuration.
 */
internal class ComposeConfigurationCacheValue(
  val modificationStamp: LongArray,
  promise: Deferred<DockerComposeConfiguration>,
) {
  /**
   * The promise is shared by every caller that hits this cache entry, so several callers may await
   * the same parse instead of each starting their own.
   */
  val promise: Deferred<DockerComposeConfiguration> = promise
}
