/*
 * Singleton function that wraps a given Version in a new DockerComposeVersion.
 */
package com.intellij.docker.agent.util

internal object DockerComposeUtilsGetComposeDataComposeVersionClosure : (Version) -> DockerComposeVersion {
  override fun invoke(version: Version): DockerComposeVersion = DockerComposeVersion(version)
}
