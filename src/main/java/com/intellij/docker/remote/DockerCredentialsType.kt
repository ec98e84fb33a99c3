package com.intellij.docker.remote

/**
 * Credentials of remote SDKs that run in Docker containers; the stored SDK paths start with [getPrefix].
 */
class DockerCredentialsType private constructor() : com.intellij.remote.CredentialsType<DockerContainerSettings>("Docker", "docker://") {
  companion object {
    private val INSTANCE = DockerCredentialsType()

    @JvmStatic
    fun getInstance(): DockerCredentialsType = INSTANCE
  }
}
