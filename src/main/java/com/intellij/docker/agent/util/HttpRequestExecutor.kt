/*
 * Every request goes through execute, which opens a new proxy-aware client, lets the caller's
 * lambda configure and send one request, fails on a non-2xx status and otherwise reads the body as
 * text before use closes the client. The GET and POST variants differ only in what they add after
 * setup, which applies the URL, the headers and the optional timeout held by the instance.
 */
package com.intellij.docker.agent.util

import com.intellij.docker.agent.ProxyAwareHttpClientFactory
import io.ktor.client.HttpClient
import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.Parameters
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.net.URI

const val JSON_CONTENT_TYPE = "application/json"

/**
 * Sends HTTP requests through a proxy-aware client and returns the response body as text. A response outside
 * 2xx throws [RequestException].
 *
 * @param timeout request timeout in milliseconds, null for the client default
 */
class HttpRequestExecutor(private val timeout: Long? = null) {

  /**
   * Keeps the whole response so callers can read its status or headers; the message shows the
   * status and the request URL.
   */
  class RequestException(val httpResponse: HttpResponse) :
    Exception("Request failed with status ${httpResponse.status}: ${httpResponse.call.request.url}")

  suspend fun httpGet(url: String, headers: Map<String, String> = emptyMap()): String =
    execute { client -> client.get { setup(url, headers) } }

  suspend fun httpGet(url: String, header: Pair<String, String>): String = httpGet(url, mapOf(header))

  /**
   * Posts [formParameters] as a url-encoded form.
   */
  suspend fun httpPost(url: String, formParameters: Map<String, String>, headers: Map<String, String> = emptyMap()): String =
    execute { client ->
      client.post {
        setup(url, headers)
        // Each map entry becomes one form field; an empty map sends an empty form.
        setBody(FormDataContent(Parameters.build { formParameters.forEach { (name, value) -> append(name, value) } }))
      }
    }

  /**
   * Posts [body] as is, with the given content type.
   */
  suspend fun httpPost(url: String, body: String, contentType: String): String =
    execute { client ->
      client.post {
        setup(url, emptyMap())
        // A malformed content type string fails here, before the request is sent.
        contentType(ContentType.parse(contentType))
        setBody(body)
      }
    }

  private fun HttpRequestBuilder.setup(url: String, headers: Map<String, String>) {
    url(url)
    headers.forEach { (name, value) -> header(name, value) }
    timeout?.let { millis -> timeout { requestTimeoutMillis = millis } }
  }

  private suspend fun execute(request: suspend (HttpClient) -> HttpResponse): String =
    ProxyAwareHttpClientFactory.newClientUsingProxyIfPossible().use { client ->
      val response = request(client)
      // The status check comes before bodyAsText, so a failed request throws with the response
      // body still unread.
      if (!response.status.isSuccess()) throw RequestException(response)
      response.bodyAsText()
    }
}

/**
 * Passes the URI's string form to the String overload.
 */
suspend fun HttpRequestExecutor.httpGet(uri: URI, headers: Map<String, String> = emptyMap()): String =
  httpGet(uri.toString(), headers)
