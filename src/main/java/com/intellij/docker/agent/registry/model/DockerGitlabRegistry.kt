/*
 * Builds a DockerRegistry for a GitLab host by configuring a DockerRegistryBase builder with calls
 * to the GitLab v4 REST API. Checking credentials and listing namespaces both hit the projects
 * endpoint. Each project becomes a namespace, whose registry repositories and then tags are
 * fetched by numeric id. The password from userdata acts as the auth header and is sent as
 * PRIVATE-TOKEN.
 */
package com.intellij.docker.agent.registry.model

import com.intellij.docker.agent.util.HttpRequestExecutor
import com.intellij.docker.agent.util.WebAddress
import com.intellij.docker.agent.util.mapJsonTo
import com.intellij.docker.agent.util.withHttpsProtocolIfWithoutProtocol

const val GITLAB_ADDRESS = "gitlab.com"

const val GITLAB_REGISTRY_ADDRESS = "registry.gitlab.com"

private fun gitlabPrivateTokenHeader(password: String) = "PRIVATE-TOKEN" to password

/**
 * membership=true keeps only projects the user belongs to, and per_page is fixed at 100 here, not
 * tied to limit.
 */
private suspend fun HttpRequestExecutor.projectsRequest(apiAddress: WebAddress, password: String) = httpGet(
  url = "$apiAddress/api/v4/projects?per_page=100&simple=true&membership=true",
  header = gitlabPrivateTokenHeader(password),
)

fun gitlabRegistry(
  address: String = GITLAB_ADDRESS,
  executor: HttpRequestExecutor,
  userdata: DockerRegistry.Userdata,
  limit: Int = 100,
): DockerRegistry {
  val webAddress = WebAddress(address)
  // The registry lives on the "registry." subdomain of the GitLab host
  val addresses = DockerRegistry.Addresses(webAddress.withHttpsProtocolIfWithoutProtocol(), WebAddress("registry." + webAddress.withoutProtocol()))

  return DockerRegistryBase.Builder<GitlabProject, GitlabRepository, GitlabTag>(addresses).apply {
    authHeader = { userdata.password }

    checkCredentials = {
      executor.projectsRequest(addresses.apiAddress, userdata.password)
    }

    namespacesRequest = {
      executor.projectsRequest(addresses.apiAddress, userdata.password).mapJsonTo<List<RawGitlabProject>>().map { GitlabProject(it.id, it.path_with_namespace) }
    }

    namespace {

      /**
       * The label is the lowercased path_with_namespace of the project.
       */
      label = { namespace.namespace.lowercase() }

      repositoriesRequest = {
        executor.httpGet(
          url = "${addresses.apiAddress}/api/v4/projects/${namespace.id}/registry/repositories?per_page=$limit",
          header = gitlabPrivateTokenHeader(context.authHeader),
        ).mapJsonTo<List<GitlabRepository>>()
      }

      repository {

        // Uses the project id through namespace.raw and the repository id parsed from the
        // repositories response, and limit caps the page size.
        tagsRequest = {
          executor.httpGet(
            url = "${addresses.apiAddress}/api/v4/projects/${namespace.raw.id}/registry/repositories/${repository.id}/tags?per_page=$limit",
            header = gitlabPrivateTokenHeader(context.authHeader),
          ).mapJsonTo<List<GitlabTag>>()
        }
      }
    }
  }.build()
}
