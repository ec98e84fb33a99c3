/*
 * Builds a Docker Hub registry by setting suspend request lambdas on DockerRegistryBase.Builder
 * and then building it. Logging in posts the username and password as JSON. The token in the reply
 * becomes a bearer header. The namespace, repository and tag requests send that header with each
 * GET. Namespaces come from two calls, personal ones followed by organisation names. Repositories
 * and tags are then fetched for each chosen namespace and repository.
 */
package com.intellij.docker.agent.registry.model

import com.intellij.docker.agent.registry.model.DockerRegistry.Addresses
import com.intellij.docker.agent.registry.model.DockerRegistry.Userdata
import com.intellij.docker.agent.util.HttpRequestExecutor
import com.intellij.docker.agent.util.JSON_CONTENT_TYPE
import com.intellij.docker.agent.util.WebAddress
import com.intellij.docker.agent.util.bearerAuth
import com.intellij.docker.agent.util.mapJsonTo
import com.intellij.docker.agent.util.toJson

const val DOCKERHUB_ADDRESS = "registry.hub.docker.com"
/**
 * The same Docker Hub host is given once with the HTTPS protocol and once without.
 */
private val addresses = Addresses(WebAddress(DOCKERHUB_ADDRESS).withHttpsProtocol(), WebAddress(DOCKERHUB_ADDRESS))

/**
 * Shared by authHeader and checkCredentials, so both hit the same login endpoint with the same
 * credentials.
 */
private suspend fun HttpRequestExecutor.loginRequest(userdata: Userdata) =
  httpPost("https://$DOCKERHUB_ADDRESS/v2/users/login",
    Credential(userdata.username, userdata.password).toJson(),
    JSON_CONTENT_TYPE)

/** Create the docker registry abstraction for dockerhub go to https://registry.hub.docker.com . */
fun dockerHubRegistry(executor: HttpRequestExecutor, userdata: Userdata, limit: Int = 100): DockerRegistry =
  DockerRegistryBase.Builder<DockerHubNamespace, DockerHubRepository, DockerHubTag>(addresses).apply {
    // Each call logs in again and builds a new bearer header from the returned token.
    authHeader = {
      val data = executor.loginRequest(userdata)
      val token = data.mapJsonTo<LoginResult>().token
      bearerAuth(token)
    }
    // Only the login is sent; its response body is not read here.
    checkCredentials = {
      executor.loginRequest(userdata)
    }

    /** Personal namespaces followed by the organisations of the user. */
    namespacesRequest = { authHeader ->
      val namespaces = executor.httpGet("${addresses.apiAddress}/v2/repositories/namespaces", "Authorization" to authHeader)
        .mapJsonTo<NamespacesResult>().namespaces
      val organisations = executor.httpGet("${addresses.apiAddress}/v2/repositories/orgs", "Authorization" to authHeader)
        .mapJsonTo<ResponseWithResults<Organisation>>().results
        .map { it.name }
      (namespaces + organisations).map { DockerHubNamespace(it) }
    }

    namespace {
      /**
       * Only one page is requested, sized by limit, which is 100 by default.
       */
      repositoriesRequest = {
        executor.httpGet("${addresses.apiAddress}/v2/repositories/${namespace.name}?page_size=$limit", "Authorization" to context.authHeader)
          .mapJsonTo<ResponseWithResults<DockerHubRepository>>().results
      }

      repository {
        // For namespace "library" and repository "nginx" with the default limit, this requests
        // /v2/repositories/library/nginx/tags?page_size=100.
        tagsRequest = {
          executor.httpGet("${addresses.apiAddress}/v2/repositories/${namespace.name}/${repository.name}/tags?page_size=$limit", "Authorization" to context.authHeader)
            .mapJsonTo<ResponseWithResults<DockerHubTag>>().results
          //todo write test to check if tagList used in limit. what happen beyond limit ?
        }
      }
    }
  }.build()
