/*
 * Fetches a pull-scoped token for one repository from the Docker Hub auth endpoint and maps the
 * JSON reply onto OauthToken. Credentials given at construction are Base64-encoded once and sent
 * as a Basic Authorization header on every request; without them the request carries no headers.
 */
package com.intellij.docker.agent.image.search

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference
import com.intellij.docker.agent.util.HttpRequestExecutor
import com.intellij.docker.agent.util.addQueryParameter
import com.intellij.docker.agent.util.httpGet
import com.intellij.docker.agent.util.mapJsonTo
import java.net.URI
import java.util.Base64

class DockerOauthHelper(basicAuthBytes: ByteArray? = null, private val client: HttpRequestExecutor = HttpRequestExecutor()) {
  private val basicAuth: String? = basicAuthBytes?.let { Base64.getEncoder().encodeToString(it) }

  internal suspend fun obtainToken(repository: String, service: String = "registry.docker.io"): OauthToken {
    // Names without a slash are put under library, so "nginx" yields the scope
    // "repository:library/nginx:pull" while "user/app" is kept unchanged.
    val repoFQN = if (repository.contains("/")) repository else "library/$repository"
    val url = URI("https://auth.docker.io/token")
      .addQueryParameter("scope", "repository:${repoFQN}:pull")
      .addQueryParameter("service", service)

    val headers = if (basicAuth != null) {
      mapOf("Authorization" to "Basic $basicAuth")
    } else {
      emptyMap()
    }

    val response = client.httpGet(url, headers)

    // Fields absent from the reply keep their defaults, such as an empty token or zero expiresIn.
    return response.mapJsonTo(object : TypeReference<OauthToken>() {})
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  class OauthToken {
    @JsonProperty("token")
    var token: String = ""

    @JsonProperty("access_token")
    var accessToken: String = ""

    @JsonProperty("issued_at")
    var issuedAt: String? = null

    @JsonProperty("expires_in")
    var expiresIn: Int = 0
  }
}
