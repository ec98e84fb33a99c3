/*
 * Runs docker-java requests through Apache HttpClient 5 over sockets from a caller-supplied
 * factory rather than a dialled address. execute turns each docker-java request into an Apache
 * request for a fixed host whose scheme routes to that factory. When the request carries hijacked
 * input, execute puts it in the request context, and HijackingRequestExecutor performs the upgrade
 * and starts a thread that copies the input to the socket. Responses come back wrapped in
 * ApacheResponse, whose close aborts the request and then closes the response.
 */
package com.intellij.docker.agent.client

import com.github.dockerjava.transport.DockerHttpClient
import java.io.InputStream
import java.io.UncheckedIOException
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI
import kotlin.concurrent.thread
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse
import org.apache.hc.client5.http.impl.classic.HttpClients
import org.apache.hc.client5.http.impl.io.ManagedHttpClientConnectionFactory
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager
import org.apache.hc.client5.http.io.ManagedHttpClientConnection
import org.apache.hc.client5.http.socket.ConnectionSocketFactory
import org.apache.hc.core5.http.ClassicHttpRequest
import org.apache.hc.core5.http.ClassicHttpResponse
import org.apache.hc.core5.http.ContentLengthStrategy
import org.apache.hc.core5.http.HttpHeaders
import org.apache.hc.core5.http.HttpHost
import org.apache.hc.core5.http.HttpStatus
import org.apache.hc.core5.http.ProtocolException
import org.apache.hc.core5.http.config.RegistryBuilder
import org.apache.hc.core5.http.impl.DefaultContentLengthStrategy
import org.apache.hc.core5.http.impl.io.HttpRequestExecutor
import org.apache.hc.core5.http.io.HttpClientConnection
import org.apache.hc.core5.http.io.HttpResponseInformationCallback
import org.apache.hc.core5.http.io.entity.ByteArrayEntity
import org.apache.hc.core5.http.io.entity.InputStreamEntity
import org.apache.hc.core5.http.message.StatusLine
import org.apache.hc.core5.http.protocol.BasicHttpContext
import org.apache.hc.core5.http.protocol.HttpContext
import org.apache.hc.core5.net.URIAuthority
import org.apache.hc.core5.util.TimeValue

/**
 * A docker-java HTTP client (Apache HttpClient 5) whose connections run over the sockets [socketProvider] makes, one per
 * pooled connection; the engine is reached through whatever the socket stands for (e.g. a `docker system dial-stdio`
 * process). Requests with hijacked input (attach, exec with stdin) are upgraded and get the input streamed to the socket.
 */
class DockerApacheSocketBasedClient(private val socketProvider: () -> Socket) : DockerHttpClient {
  /**
   * Every request targets this host; its scheme selects the socket factory registered under
   * SCHEME, and its name and port only fill each request's authority.
   */
  private val host = HttpHost(SCHEME, "localhost", 2375)

  private val httpClient: CloseableHttpClient = run {
    // Neither method connects anywhere: the remote and local addresses and the timeout are
    // ignored, and sockets come only from socketProvider.
    val socketFactory = object : ConnectionSocketFactory {
      override fun createSocket(context: HttpContext?): Socket = socketProvider()

      // Returns the socket it was given, or asks socketProvider for a new one if none came in.
      override fun connectSocket(connectTimeout: TimeValue?, socket: Socket?, host: HttpHost?, remoteAddress: InetSocketAddress?,
                                 localAddress: InetSocketAddress?, context: HttpContext?): Socket = socket ?: socketProvider()
    }
    // A response with "Transfer-Encoding: identity" has its body read until the connection closes.
    val incomingLengthStrategy = ContentLengthStrategy { message ->
      if (message.getFirstHeader(HttpHeaders.TRANSFER_ENCODING)?.value.equals("identity", ignoreCase = true)) ContentLengthStrategy.UNDEFINED
      else DefaultContentLengthStrategy.INSTANCE.determineLength(message)
    }
    // The registry maps only the socket scheme, and the connection factory customizes only the
    // incoming length strategy.
    val connectionManager = PoolingHttpClientConnectionManager(
      RegistryBuilder.create<ConnectionSocketFactory>().register(SCHEME, socketFactory).build(),
      ManagedHttpClientConnectionFactory(null, null, null, null, incomingLengthStrategy, null),
    ).apply {
      // The pool limits are effectively unbounded, so requests do not queue for a connection while
      // others stay open for streaming; each new connection calls socketProvider again.
      maxTotal = Int.MAX_VALUE
      defaultMaxPerRoute = Int.MAX_VALUE
    }
    // Connection state tracking is off, and every exchange goes through HijackingRequestExecutor,
    // which uses the standard path when no hijacked input is set.
    HttpClients.custom()
      .setRequestExecutor(HijackingRequestExecutor())
      .setConnectionManager(connectionManager)
      .disableConnectionState()
      .build()
  }

  override fun execute(request: DockerHttpClient.Request): DockerHttpClient.Response {
    val context = BasicHttpContext()
    val httpRequest = HttpUriRequestBase(request.method(), URI.create(request.path()))
    httpRequest.scheme = host.schemeName
    httpRequest.authority = URIAuthority(host.hostName, host.port)
    request.headers().forEach { (name, value) -> httpRequest.addHeader(name, value) }
    // A byte-array body takes precedence, a stream body is used only when bodyBytes is null, and
    // with neither the request has no entity; content type is null in both cases.
    val bodyBytes = request.bodyBytes()
    if (bodyBytes != null) {
      httpRequest.entity = ByteArrayEntity(bodyBytes, null)
    }
    else {
      request.body()?.let { httpRequest.entity = InputStreamEntity(it, null) }
    }
    // Hijacked input reaches the executor through the per-request context, and the Upgrade headers
    // ask the engine to switch this connection to a raw stream.
    request.hijackedInput()?.let {
      context.setAttribute(HIJACKED_INPUT_ATTRIBUTE, it)
      httpRequest.setHeader("Upgrade", "tcp")
      httpRequest.setHeader("Connection", "Upgrade")
    }
    try {
      // I/O failures reach the caller as UncheckedIOException, with the original exception as the
      // cause.
      return ApacheResponse(httpRequest, httpClient.execute(host, httpRequest, context))
    }
    catch (e: IOException) {
      throw UncheckedIOException(e)
    }
  }

  override fun close() {
    httpClient.close()
  }

  /**
   * The request is kept so that close can abort it.
   */
  private class ApacheResponse(private val request: HttpUriRequestBase, private val response: CloseableHttpResponse) : DockerHttpClient.Response {
    override fun getStatusCode(): Int = response.code

    /**
     * Headers are grouped by name in response order, so a repeated header keeps all of its values.
     */
    override fun getHeaders(): Map<String, List<String>> = response.headers.groupBy({ it.name }, { it.value })

    override fun getHeader(name: String): String? = response.getFirstHeader(name)?.value

    /**
     * A response without an entity reads as an empty stream instead of null.
     */
    override fun getBody(): InputStream = response.entity?.content ?: InputStream.nullInputStream()

    override fun close() {
      // Each step is wrapped in runCatching, so the response is closed even if abort fails, and
      // neither failure reaches the caller.
      runCatching { request.abort() }
      runCatching { response.close() }
    }
  }

  /**
   * For a request with hijacked input: expects "101 Switching Protocols", then streams the input to the socket on a
   * daemon thread while the response body is read from the same connection.
   */
  private class HijackingRequestExecutor : HttpRequestExecutor() {
    override fun execute(request: ClassicHttpRequest, conn: HttpClientConnection, informationCallback: HttpResponseInformationCallback?,
                         context: HttpContext): ClassicHttpResponse {
      // Requests without the hijacked-input attribute are left to the standard executor unchanged.
      val hijackedInput = context.getAttribute(HIJACKED_INPUT_ATTRIBUTE) as? InputStream
                          ?: return super.execute(request, conn, informationCallback, context)
      // The exchange is done by hand: headers and any body are sent and flushed, then only the
      // status line and headers are read before deciding.
      try {
        conn.sendRequestHeader(request)
        conn.sendRequestEntity(request)
        conn.flush()
        val response = conn.receiveResponseHeader()
        if (response.code != HttpStatus.SC_SWITCHING_PROTOCOLS) {
          // Any status other than 101 terminates the request and fails the exchange, so input is
          // never streamed without an upgrade.
          conn.terminateRequest(request)
          throw ProtocolException("Expected 101 Switching Protocols, got: ${StatusLine(response)}")
        }
        // Writes go directly to the managed connection's socket, outside the HTTP message framing.
        val output = (conn as ManagedHttpClientConnection).socket.getOutputStream()
        // The daemon copy thread, named by the request's identity hash, sends up to 1024 bytes at
        // a time and flushes after each write. It stops at end of input, and runCatching ends it
        // quietly on any error.
        thread(isDaemon = true, name = "docker-hijacking-stream-${System.identityHashCode(request)}") {
          runCatching {
            val buffer = ByteArray(1024)
            while (true) {
              val read = hijackedInput.read(buffer)
              if (read < 0) break
              output.write(buffer, 0, read)
              output.flush()
            }
          }
        }
        // A 1xx response carries no body, so the status is rewritten to 200 before
        // receiveResponseEntity, letting the engine's output on the connection be read as the
        // response body.
        response.code = HttpStatus.SC_OK
        conn.receiveResponseEntity(response)
        return response
      }
      catch (e: Exception) {
        // On any failure the connection is closed before the original exception is rethrown, so a
        // half-upgraded connection is not reused.
        runCatching { conn.close() }
        throw e
      }
    }
  }

  private companion object {
    /**
     * The scheme must match between the host and the socket-factory registry, and the attribute
     * key must match between execute and the executor.
     */
    const val SCHEME = "socket"
    const val HIJACKED_INPUT_ATTRIBUTE = "com.intellij.docker.agent.client.hijackedInput"
  }
}
