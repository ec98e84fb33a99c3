/*
 * Provides devcontainer data over HTTP and routes progress messages to the log and, when one is
 * attached, a terminal. Callers merge request headers through withDefaultHeaders, so an auth value
 * set with setAuthHeader only takes effect on later calls. RemoteProxy fetches text through
 * HttpRequestExecutor and bytes through a proxy-aware Ktor client, turning a non-2xx status into a
 * RequestException whose response headers headersFromThrowable can recover. The companion builds
 * printers and TTY sinks from the coroutine context: with a terminal pipe, messages go to both the
 * log and the pipe; without one, they go to the log only.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.ProxyAwareHttpClientFactory
import com.intellij.docker.agent.devcontainers.model.DevcontainerFeature
import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.util.HttpRequestExecutor
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.url
import io.ktor.client.statement.readBytes
import io.ktor.http.Headers
import io.ktor.util.toUpperCasePreservingASCIIRules
import kotlin.coroutines.CoroutineContext
import kotlin.io.use
import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class DevcontainerDataExchangeProxy {
  /**
   * Downloads the content by URL [url]
   *
   * @throws HttpRequestExecutor.RequestException
   */
  abstract suspend fun httpGet(url: String, headers: Map<String, String> = mapOf()): String?
  abstract suspend fun httpGetBin(url: String, headers: Map<String, String> = mapOf()): ByteArray?

  fun withDefaultHeaders(headers: Map<String, String> = mapOf()): Map<String, String> {
    // The caller's map is copied, so it is never modified, and any key the caller already supplied
    // is left as given.
    val result = headers.toMutableMap()
    if (!result.containsKey(REQ_AUTH_HEADER)) {
      // When no auth value has been set, the request carries no authorization header at all.
      authHeader?.let { result[REQ_AUTH_HEADER] = it }
    }
    if (!result.containsKey(REQ_USER_AGENT)) {
      result[REQ_USER_AGENT] = USER_AGENT_DEV_CONTAINER
    }
    return result
  }

  /**
   * Returns the response headers carried by a failed request, or null when the throwable holds
   * none.
   */
  abstract fun headersFromThrowable(t: Throwable?): Headers?

  private var authHeader: String? = null
  fun setAuthHeader(authHeader: String?) {
    this.authHeader = authHeader
  }

  abstract val printer: DockerMessagesPrinter

  abstract val cachePath : String

  open fun cleanup() {
  }

  class RemoteProxy(override val printer: DockerMessagesPrinter) : DevcontainerDataExchangeProxy() {

    private companion object {
      internal const val WIN_LOCAL_APP_DATA_ENV = "LOCALAPPDATA"

      internal const val WIN_LOCAL_APP_DATA_REL_PATH = "JetBrains\\DevContainers\\Cache"

      const val DEFAULT_CACHE_DIR = ".cache/JetBrains/DevContainers"

      const val TIMEOUT = 10_000L

    }

    override suspend fun httpGet(url: String, headers: Map<String, String>): String? =
      HttpRequestExecutor(TIMEOUT).httpGet(url, headers)

    override suspend fun httpGetBin(url: String, headers: Map<String, String>): ByteArray? =
      ProxyAwareHttpClientFactory.newClientUsingProxyIfPossible().use { httpClient ->
        val response = httpClient.get(HttpRequestBuilder().apply {
          url(url)
          headers.forEach {
            this.headers.append(it.key, it.value)
          }
        })
        // Only statuses 200 to 299 pass; a 404, for example, throws with the full response
        // attached, which headersFromThrowable later reads.
        if (response.status.value < 200 || response.status.value >= 300) throw HttpRequestExecutor.RequestException(response)
        val body: ByteArray = response.readBytes()
        body
      }

    override fun headersFromThrowable(t: Throwable?): Headers? =
      if (t is HttpRequestExecutor.RequestException) t.httpResponse.headers else null

    override val cachePath: String
    get() {
      if (isWindows()) {
        val localAppDataDir = System.getenv(WIN_LOCAL_APP_DATA_ENV)
        if (localAppDataDir != null) return "$localAppDataDir\\$WIN_LOCAL_APP_DATA_REL_PATH"
      }
      val userHome = System.getProperty("user.home")
      if (userHome != null) return "$userHome/$DEFAULT_CACHE_DIR"
      return "var/$DEFAULT_CACHE_DIR"
    }

    /**
     * Upper-casing makes the prefix check case-insensitive, so both "windows" and "Windows" match.
     */
    private fun isWindows() = System.getProperty("os.name").toUpperCasePreservingASCIIRules().startsWith("WINDOWS")
  }

  companion object {
    val logger: Logger = LoggerFactory.getLogger(DevcontainerFeature::class.java)
    internal const val WWW_AUTH_HEADER = "WWW-Authenticate"

    internal const val REQ_AUTH_HEADER = "authorization"
    internal const val REQ_USER_AGENT = "user-agent"
    internal const val USER_AGENT_DEV_CONTAINER = "devcontainer"

    /**
     * With a pipe present, every message is both logged and written to the terminal.
     */
    fun getCurrMessagesPrinter(context: CoroutineContext): DockerMessagesPrinter {
      val pipe = getCurrPipe(context)
      return if( pipe != null ) {
        CombinedMessagesPrinter(LoggingPrinter(), pipe)
      } else {
        LoggingPrinter()
      }
    }

    // Terminal pipe of the messages printer attached to the context, if any
    private fun getCurrPipe(context: CoroutineContext): DockerTerminalPipe.WithTty? =
      DockerMessagesPrinter.getMessagesPrinter(context)?.let { DockerTerminalPipe.WithTty.asPipe(it) }

    fun getCurrTty(context: CoroutineContext): TtySink {
      val pipe = getCurrPipe(context)
      if( pipe != null ) {
        return pipe.asTtySink()
      }
      // Without a terminal, TTY output is sent to the logger at info level.
      return TtySink.wrapNonTty { logger.info(it) }
    }
  }

  class LoggingPrinter : DockerMessagesPrinter {
    override fun printInfo(info: String) {
      logger.info(info)
    }
    override fun printWarning(warning: String) {
      logger.warn(warning)
    }
    override fun printError(error: String) {
      logger.error(error)
    }
    override fun printSuccess(success: String) {
      // Success messages have no separate level, so they are logged as info.
      logger.info(success)
    }
  }

  /**
   * Each message is forwarded to every output, in the order the outputs were passed.
   */
  class CombinedMessagesPrinter(private vararg val outputs: DockerMessagesPrinter) : DockerMessagesPrinter{
    override fun printError(error: String) {
      outputs.forEach { it.printError(error) }
    }
    override fun printInfo(info: String) {
      outputs.forEach { it.printInfo(info) }
    }
    override fun printSuccess(success: String) {
      outputs.forEach { it.printSuccess(success) }
    }
    override fun printWarning(warning: String) {
      outputs.forEach { it.printWarning(warning) }
    }
  }
}
