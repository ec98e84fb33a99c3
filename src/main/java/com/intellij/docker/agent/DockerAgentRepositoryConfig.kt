package com.intellij.docker.agent

/**
 * A repository in a registry, with the tag or digest to pull or push.
 */
interface DockerAgentRepositoryConfig {
  val authConfig: DockerAuthConfig?

  /**
   * The repository with its registry and namespace, such as "registry:5000/team/app".
   */
  val qualifiedRepository: String

  val tag: String?

  val platform: String? get() = null

  val digest: String? get() = null

  val qualifiedTag: String
    get() = tag?.let { "$qualifiedRepository:$it" } ?: qualifiedRepository
}
