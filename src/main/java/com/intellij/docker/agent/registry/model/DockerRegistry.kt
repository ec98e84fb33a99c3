/*
 * Models a registry as nested levels (namespaces, then repositories, then tags), each listed by a
 * suspend call. Every level keeps its parent, so paths can be built upward.
 */
package com.intellij.docker.agent.registry.model

import com.intellij.docker.agent.util.WebAddress
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
interface DockerRegistry {
  val addresses: Addresses

  suspend fun getNamespaces(): List<Namespace>

  suspend fun checkCredentials(userdata: Userdata)

  interface Namespace {
    val registry: DockerRegistry
    val name: String
    val label: String
    suspend fun getRepositories(): List<Repository>
  }

  interface Repository {
    val namespace: Namespace
    val name: String
    val label: String
    suspend fun getTags(): List<Tag>
  }

  interface Tag {
    val repository: Repository
    val name: String
    val label: String
  }

  /**
   * Only registryAddress feeds the fullPath extensions; apiAddress is kept alongside it.
   */
  data class Addresses(
    val apiAddress: WebAddress,
    val registryAddress: WebAddress
  )

  data class Userdata(
    val username: String,
    val password: String,
  )
}
