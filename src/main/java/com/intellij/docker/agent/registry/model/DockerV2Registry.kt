/*
 * Builds a registry client for the V2 registry API and works out the Authorization header it
 * sends. computeAuthHeader first probes /v2/. If the probe succeeds, or the 401 challenge lacks a
 * realm or service, it uses basic auth; otherwise it exchanges the credentials for a bearer token
 * at the realm. The builder wires credential checks, header computation and a single namespace
 * whose repository and tag requests receive the executor, addresses and limit.
 */
package com.intellij.docker.agent.registry.model

import com.intellij.docker.agent.registry.model.DockerRegistry.Addresses
import com.intellij.docker.agent.registry.model.DockerRegistry.Userdata
import com.intellij.docker.agent.util.HttpRequestExecutor
import com.intellij.docker.agent.util.HttpRequestExecutor.RequestException
import com.intellij.docker.agent.util.WebAddress
import com.intellij.docker.agent.util.basicAuth
import com.intellij.docker.agent.util.bearerAuth
import com.intellij.docker.agent.util.mapJsonTo
import com.intellij.docker.agent.util.withHttpsProtocolIfWithoutProtocol
import java.util.concurrent.CompletionException

private suspend fun computeAuthHeader(
  executor: HttpRequestExecutor,
  context: RegistryV2Context,
): String {
  val basicAuthHeader = basicAuth(context.userdata.username, context.userdata.password)
  val v2Result = runCatching { executor.httpGet("${context.address}/v2/") }
  // A successful probe means the registry accepts the request as it is, so the basic header is
  // returned without any token exchange.
  val v2Error = v2Result.exceptionOrNull() ?: return basicAuthHeader
  // Failures other than a 401 are rethrown, so network or server errors reach the caller instead
  // of producing a header.
  val authError = v2Error.toAuthError() ?: throw v2Error
  val authContext = authError.getWwwAuthContext() ?: return basicAuthHeader
  // Token is requested by POST first, then by GET on the realm, then by GET with service and scope as query
  val tokenResult =
    runCatching {
      executor.httpPost(
        authContext.realm,
        mapOf(
          "grant_type" to "password",
          "service" to authContext.service,
          "scope" to authContext.scope,
        ),
        mapOf("Authorization" to basicAuthHeader),
      )
    }
  // Each fallback runs only if the previous attempt threw, and an exception from the last GET
  // propagates to the caller.
  val body =
    tokenResult.getOrElse {
      val authResult = runCatching { executor.httpGet(authContext.realm, mapOf("Authorization" to basicAuthHeader)) }
      authResult.getOrElse { executor.httpGet(
                authContext.realm + "?service=" + authContext.service + "&scope=" + authContext.scope,
                mapOf("Authorization" to basicAuthHeader),
            ) }
    }
  // The response JSON must carry a token that maps into V2LoginResult, and it is returned as a
  // bearer header.
  val token = body.mapJsonTo<V2LoginResult>().token
  return bearerAuth(token)
}

fun dockerV2Registry(
  address: String,
  executor: HttpRequestExecutor,
  userdata: Userdata,
  limit: Int = 100,
): DockerRegistry {
  // The protocol-bearing form is used for every HTTP request, while the protocol-less form serves
  // only as the namespace label.
  val addresses =
    Addresses(
      WebAddress(address).withHttpsProtocolIfWithoutProtocol(),
      WebAddress(address).withoutProtocol(),
    )
  return registry(addresses) {
    // The header is recomputed on each check, so one check issues the /v2/ probe (plus any token
    // requests) before its own GET of /v2/.
    checkCredentials = {
      executor.httpGet(
        "${addresses.apiAddress}/v2/",
        "Authorization" to computeAuthHeader(executor, RegistryV2Context(userdata, addresses.apiAddress)),
      )
    }
    authHeader = {
      computeAuthHeader(executor, RegistryV2Context(userdata, addresses.apiAddress))
    }
    // A single namespace is returned, so all repositories are listed under the registry address
    // label.
    namespacesRequest = {
      listOf(V2Namespace())
    }

    namespace {
      label = { addresses.registryAddress.toString() }
      repositoriesRequest = DockerV2RegistryDockerV2RegistryClosure1x4x2(executor, addresses, limit, this)
      repository { tagsRequest = DockerV2RegistryDockerV2RegistryClosure1x4x3x1(executor, addresses, this, limit) }
    }
  }
}

private val realmRegex = "realm=\"([^\"]+)\"".toRegex(RegexOption.IGNORE_CASE)

private val serviceRegex = "service=\"([^\"]+)\"".toRegex(RegexOption.IGNORE_CASE)

private fun RequestException.getWwwAuthContext(): WwwAuthContext? {
  val wwwHeader = httpResponse.headers["www-authenticate"] ?: return null
  // Each regex takes the first quoted value, ignoring case; for example, Bearer
  // realm="r",service="s" yields realm r and service s.
  val realm = realmRegex.find(wwwHeader)?.groups?.get(1)?.value
  val service = serviceRegex.find(wwwHeader)?.groups?.get(1)?.value
  return if (realm != null && service != null) WwwAuthContext(realm, service) else null
}

private fun Throwable.toAuthError(): RequestException? {
  // One CompletionException layer is unwrapped, so a 401 raised through a completion stage is
  // still recognised.
  val err = if (this is CompletionException) cause else this
  return if (err is RequestException && err.httpResponse.status.value == 401) err else null
}

private const val AZURE_POSTFIX: String =
  ".azurecr.io"
