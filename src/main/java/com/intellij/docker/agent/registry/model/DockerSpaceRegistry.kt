/*
 * Builds a DockerRegistry for a package-hosting service by filling a DockerRegistryBase.Builder
 * with request lambdas against its HTTP API. Browsing goes from projects to container packages
 * (namespaces), then to repositories, then to tags. Each level's URL reuses the project and
 * package ids held by the namespace above it. Every request carries a bearer header made from
 * userdata.password.
 */
package com.intellij.docker.agent.registry.model

import com.intellij.docker.agent.util.HttpRequestExecutor
import com.intellij.docker.agent.util.WebAddress
import com.intellij.docker.agent.util.bearerAuth
import com.intellij.docker.agent.util.mapJsonTo

fun spaceRegistry(
  address: String,
  executor: HttpRequestExecutor,
  userdata: DockerRegistry.Userdata,
  limit: Int = 100,
): DockerRegistry {
  // The protocol is dropped so the host can be compared with the constant. Any other host swaps
  // SPACE_API_SUFFIX for SPACE_REGISTRY_SUFFIX, or simply gets SPACE_REGISTRY_SUFFIX appended if
  // it lacks that suffix.
  val webAddress = WebAddress(address).withoutProtocol()
  // The API of a Space instance is served from its registry host
  val apiAddress =
    if (webAddress == WebAddress(JETBRAINS_TEAM_SPACE)) WebAddress(JETBRAINS_TEAM_SPACE_REGISTRY)
    else WebAddress(webAddress.address.removeSuffix(SPACE_API_SUFFIX) + SPACE_REGISTRY_SUFFIX)
  val addresses = DockerRegistry.Addresses(WebAddress(address).withHttpsProtocol(), apiAddress)

  return DockerRegistryBase.Builder<SpaceNamespace, SpaceRepository, SpaceTag>(
    addresses
  ).apply {
    authHeader = { bearerAuth(userdata.password) }
    // Uses the password directly, not the builder's authHeader, and probes a fixed model endpoint.
    checkCredentials = {
      val endpoint = "${addresses.apiAddress}/api/http/http-api-model"
      executor.httpGet(endpoint, "Authorization" to bearerAuth(userdata.password))
    }
    // Only packages whose repository type id is "container" become namespaces, and a project with
    // null packages adds none. A project with key "ABC" and package "images" yields
    // "p/abc/images".
    namespacesRequest = { authHeader ->
      val request =
        executor.httpGet(
          "${addresses.apiAddress}/api/http/projects?\$top=1000&\$fields=data(packages(repository(id,type,name),id,name),id,name,key)",
          "Authorization" to authHeader
        )
      request.mapJsonTo<ResponseWithData<DockerSpaceProject>>().data.flatMap { project ->
        project.packages
          ?.filter { dsp -> dsp.repository.type.id == "container" }
          ?.map { dsp ->
            SpaceNamespace(
              name = "p/${project.key.key.lowercase()}/${dsp.name}",
              projectId = project.id,
              packageId = dsp.id
            )
          } ?: emptyList()
      }
    }
    namespace {
      /**
       * For example, "p/abc/images" is shown as "abc/images".
       */
      label = { namespace.name.removePrefix("p/") }
      repositoriesRequest = {
        val endpoint = "${addresses.apiAddress}/api/http/projects/id:${namespace.projectId}/packages/repositories/id:${namespace.packageId}/packages?query="
        executor
          .httpGet(endpoint, "Authorization" to context.authHeader)
          .mapJsonTo<ResponseWithData<SpaceRepository>>()
          .data
      }
      repository {
        // Recovers the ids by casting namespace.raw. Each version's tag strings are flattened into
        // SpaceTags, and versions with null tags are skipped.
        tagsRequest = {
          val endpoint = "${addresses.apiAddress}/api/http/projects/id:${(namespace.raw as SpaceNamespace).projectId}" +
                         "/packages/repositories/id:${(namespace.raw as SpaceNamespace).packageId}" +
                         "/packages/name:${repository.name}" +
                         "/versions?query=&sortColumn=Size&sortOrder=ASC"
          val result = executor
            .httpGet(endpoint, "Authorization" to context.authHeader)
            .mapJsonTo<ResponseWithData<DockerSpaceTags>>()

          result.data.flatMap { tag ->
            tag.tags?.map { SpaceTag(it) } ?: emptyList()
          }
        }
      }
    }
  }.build()
}

const val SPACE_API_SUFFIX = ".jetbrains.space"
const val SPACE_REGISTRY_SUFFIX = ".registry.jetbrains.space"
const val JETBRAINS_TEAM_SPACE = "jetbrains.team"
const val JETBRAINS_TEAM_SPACE_REGISTRY = "registry.jetbrains.team"
