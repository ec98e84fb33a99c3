/*
 * Singleton function that wraps a given Version in a new PodmanComposeVersion.
 */
package com.intellij.docker.agent.util

internal object DockerComposeUtilsGetComposeDataComposeVersionClosure2 : (Version) -> PodmanComposeVersion {
  override fun invoke(version: Version): PodmanComposeVersion = PodmanComposeVersion(version)
}
