/*
 * Implements the Docker agent on top of a docker-java client. `connect` stores the CLI facade and
 * runs a connect computation, and most queries run as `ApiTask` computations whose `DockerResult`
 * is mapped to arrays or unwrapped with `getOrThrow`. Connection state is shared through
 * `myClient`, `myCliFacade` and the volatile `myIsConnected` flag, and `dockerClient` and
 * `cliFacade` raise "Not connected" while their fields are null. A single daemon events callback
 * is started when the first listener is attached and fans events out to every registered listener.
 * `disconnect` cancels the scope, closes that callback and then closes the client.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.api.async.ResultCallback
import com.github.dockerjava.api.async.ResultCallbackTemplate
import com.github.dockerjava.api.command.PullImageCmd
import com.github.dockerjava.api.model.Event
import com.github.dockerjava.api.model.PullResponseItem
import com.github.dockerjava.core.RemoteApiVersion
import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.DockerAgentDeployment
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerAgentNetwork
import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.DockerAgentProgressCallback
import com.intellij.docker.agent.DockerAgentRepositoryConfig
import com.intellij.docker.agent.DockerAgentVolume
import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.agent.OngoingProcess
import com.intellij.docker.agent.auth.DockerAuthProvider
import com.intellij.docker.agent.auth.DockerClientConfigWithCustomAuth
import com.intellij.docker.agent.cli.DockerCliFacade
import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.agent.fix.DockerClientConfigWithFixedObjectMapper
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.progress.PromisingSerializedItemsCallback
import com.intellij.docker.agent.preparePullImageCmd
import com.intellij.docker.agent.util.trimShaPrefix
import com.sun.jna.LastErrorException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import org.apache.hc.core5.http.NoHttpResponseException
import org.slf4j.LoggerFactory
import java.io.Closeable
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.net.SocketException
import java.nio.file.FileSystemException
import java.util.ArrayList
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CompletableFuture
import java.util.logging.Level

class DockerAgentImpl @DelicateCoroutinesApi constructor(override val scope: CoroutineScope) : DockerAgent {

  /**
   * Null until a client is assigned; every `DockerClient` access here goes through it, so calls
   * made before that fail.
   */
  internal var myClient: DockerAgentContext.DockerClientExt? = null
  private var myCliFacade: DockerCliFacade? = null
  override val dockerClient: DockerClient get() = myClient?.dockerClient ?: error("Not connected")

  @Volatile
  internal var myIsConnected: Boolean = false

  override fun isConnected(): Boolean = myIsConnected

  override val cliFacade: DockerCliFacade get() = myCliFacade ?: error("Not connected")

  init {
    // Turns off the java.util.logging logger named after `ResultCallbackTemplate`; this is
    // process-wide, and each new instance sets it again.
    java.util.logging.Logger.getLogger(ResultCallbackTemplate::class.java.name).level = Level.OFF
  }

  override suspend fun obtainContainers(): DockerResult<Array<DockerAgentContainer>> {
    // The computation yields a collection, and `map` turns it into an array, leaving a failed
    // result as it is.
    return ApiTask(DockerAgentImplObtainContainersClosure2(this)).perform().map { it.toTypedArray() }
  }

  override suspend fun obtainNetworks(): DockerResult<Array<DockerAgentNetwork>> {
    return ApiTask(DockerAgentImplObtainNetworksClosure2(this)).perform().map { it.toTypedArray() }
  }

  override suspend fun obtainVolumes(): DockerResult<Array<DockerAgentVolume>> {
    return ApiTask(DockerAgentImplObtainVolumesClosure2(this)).perform().map { it.toTypedArray() }
  }

  override suspend fun loadImage(stream: InputStream): DockerResult<Unit> {
    return ApiTask(DockerAgentImplLoadImageClosure2(this, stream)).perform()
  }

  override suspend fun obtainImages(label: String?, all: Boolean): DockerResult<Array<DockerAgentImage>> {
    return ApiTask(DockerAgentImplObtainImagesClosure2(this, all, label)).perform().map { it.toTypedArray() }
  }

  override suspend fun findImageByIdOrTag(idPrefixOrTag: String): DockerResult<DockerAgentImage?> {
    // The matcher depends on the input. "sha256:ab12" is compared only as an ID prefix, while
    // "ubuntu:22.04" is parsed as a repo tag and also tried as an ID prefix.
    val matcher: (DockerAgentImage) -> Boolean = when {
      idPrefixOrTag.startsWith("sha256:") -> {
        { it.idStartsWith(idPrefixOrTag) }
      }

      else -> {
        val tag = DockerRepoTag.fromString(idPrefixOrTag)
        val byIdOrTag: (DockerAgentImage) -> Boolean = { it.idStartsWith(idPrefixOrTag) || tag.matchesOneOfRepoTags(it.image.repoTags) }
        byIdOrTag
      }
    }
    // Lists all images with no label filter and returns the first that matches, so list order
    // decides between several matches; no match gives null.
    return obtainImages(null, true).map { images -> images.firstOrNull(matcher) }
  }

  override suspend fun connect(
    config: DockerAgentConfig,
    cliFacade: DockerCliFacade,
    authProviderCreator: DockerAuthProvider.Creator,
  ) {
    // The facade is stored before the connect task runs, so it stays set even when `getOrThrow`
    // rethrows a connection failure.
    myCliFacade = cliFacade
    ApiTask(DockerAgentImplConnectClosure2(this, config, authProviderCreator)).perform().getOrThrow()
  }

  @Throws(ApiTaskException::class)
  internal fun rethrowUserFriendlyIfPossible(ex: Exception, config: DockerAgentConfig) {
    // A null message becomes empty, so the substring checks below are simply false.
    val message = ex.message.orEmpty()

    if (ex is FileNotFoundException || ex is FileSystemException || ex is SocketException ||
        "native socket() failed" in message || "native connect() failed" in message) {
      myLogger.debug(ex.message, ex)
      // The original exception is only logged at debug level, and the user sees a message built
      // from the configured Docker host.
      throw userFriendlyConnectException(config)
    }
    else if (ex is IOException && ex.cause is LastErrorException) {
      myLogger.debug(ex.message, ex)
      val cause = ex.cause as LastErrorException
      throw userFriendlyConnectException(cause.message!!, config)
    }
    else if (ex is NoHttpResponseException && config is DockerAgentConfig.WithConnectionViaSocket) {
      throw ApiTaskException(DockerAgentBundle.message("DockerAgentImpl.cannot.connect.to.the.docker.without.host"))
    }
    else {
      throw ApiTaskException(ex)
    }
  }

  internal fun userFriendlyConnectException(config: DockerAgentConfig): ApiTaskException {
    return ApiTaskException(
      DockerAgentBundle.message("DockerAgentImpl.cannot.connect.to.the.docker", DockerAgentConfig.run { config.getDockerHost() })
    )
  }

  private fun userFriendlyConnectException(details: String, config: DockerAgentConfig): ApiTaskException {
    return ApiTaskException(
      DockerAgentBundle.message("DockerAgentImpl.cannot.connect.to.the.docker.details", DockerAgentConfig.run { config.getDockerHost() }, details))
  }

  /**
   * Clears the flag first so `isConnected` reports false before the scope and resources are torn
   * down. `myClient` is closed but not set to null.
   */
  override fun disconnect() {
    myIsConnected = false
    scope.cancel()
    // Uses the same monitor as the `@Synchronized` listener methods, so the events callback cannot
    // be replaced while it is being closed.
    synchronized(this) {
      myEventsListener?.close()
      myEventsListener = null
    }
    try {
      myClient?.close()
    }
    catch (ex: IOException) {
      // ignore
    }
  }

  @Synchronized
  fun processSyntheticEvent(event: DockerEvent) {
    // `listeners` returns a copy, so a listener removed during this loop does not disturb the
    // iteration.
    myEventsListener?.listeners?.forEach { it.onDockerEvent(event) }
  }

  private var myEventsListener: AgentEventsListener? = null

  @Synchronized
  override fun attachEventListener(listener: DockerEvent.Listener) {
    // Only one events stream is opened per agent; later listeners are added to the existing
    // callback.
    if (myEventsListener == null) {
      val eventsListener = AgentEventsListener()
      myEventsListener = eventsListener
      // `exec` starts the stream asynchronously, and `onStart` receives the handle used later to
      // close it.
      dockerClient.eventsCmd().exec(eventsListener)//start listening
    }
    myEventsListener?.addListener(listener)
  }

  @Synchronized
  override fun removeEventListener(listener: DockerEvent.Listener) {
    myEventsListener?.removeListener(listener)
  }

  /**
   * Holds the registered listeners in a plain `ArrayList` and relies on the enclosing agent's lock
   * for add, remove and close.
   */
  private class AgentEventsListener : ResultCallback<Event> {
    private var myCloseable: Closeable? = null
    private val myListeners: MutableList<DockerEvent.Listener> = ArrayList()
    val listeners: List<DockerEvent.Listener> get() = myListeners.toList()
    fun addListener(listener: DockerEvent.Listener) {
      myListeners.add(listener)
    }

    fun removeListener(listener: DockerEvent.Listener) {
      myListeners.remove(listener)
    }

    override fun onStart(closeable: Closeable) {
      myCloseable = closeable
    }

    /**
     * Null events are dropped. `DockerEvent.createFrom` is called once per listener, so each
     * listener gets its own converted object.
     */
    override fun onNext(event: Event?) {
      event?.let {
        myListeners.forEach { listener -> listener.onDockerEvent(DockerEvent.createFrom(it)) }
      }
    }

    /**
     * Non-`Exception` throwables are wrapped so the logger receives an `Exception`. The error is
     * only logged, and the stream is not restarted.
     */
    override fun onError(throwable: Throwable) {
      val e = when (throwable) {
        is Exception -> throwable
        else -> Exception(throwable)
      }
      myLogger.debug(e.message, e)
    }

    /**
     * Clears the listeners before closing the channel, so no event is delivered after close
     * starts.
     */
    override fun close() {
      myListeners.clear()
      closeNettyChannel()
    }

    override fun onComplete() {}
    fun closeNettyChannel() {
      myCloseable?.let { closeable ->
        try {
          closeable.close()
        }
        catch (e: IOException) {
          myLogger.debug(e.message, e)
        }
      }
      // Reset after closing, so a second `close` or `closeNettyChannel` call does nothing.
      myCloseable = null
    }
  }

  override fun resizeContainerTty(containerId: String, columns: Int, rows: Int) {
    // `withSize` takes rows before columns, the reverse of this method's parameters.
    // `SIGNAL_WINDOW_CHANGED` is then sent through the kill command after the resize.
    dockerClient.resizeContainerCmd(containerId).withSize(rows, columns).use { it.exec() }
    dockerClient.killContainerCmd(containerId).withSignal(SIGNAL_WINDOW_CHANGED).use { it.exec() }
  }

  override suspend fun findNetwork(id: String): DockerResult<DockerAgentNetwork?> {
    // `map { it }` returns the same value; it only passes the result through.
    return ApiTask(DockerAgentImplFindNetworkClosure2(this, id)).perform().map { it }
  }

  override suspend fun findContainer(id: String): DockerResult<DockerAgentContainer?> {
    return ApiTask(FindContainerComputation<DockerAgentContainer>(this, id)).perform()
  }

  override fun removeVolume(volumeName: String): CompletableFuture<Void> {
    // Returns a `CompletableFuture` from the agent scope instead of suspending, so cancelling the
    // scope in `disconnect` also affects pending removals.
    return scope.promiseApiTask(DockerAgentImplRemoveVolumeClosure(this, volumeName))
  }

  override suspend fun pullImageWithProgressCallback(
    config: DockerAgentRepositoryConfig,
    callback: DockerAgentProgressCallback,
  ): OngoingProcess {
    // The pull runs on `Dispatchers.IO` inside an `ApiTask`, and `getOrThrow` turns a failed pull
    // into an exception rather than a result.
    return ApiTask(
      object : ApiTask.Computation<PullImageResultCallbackImpl> {
        override suspend fun run(): PullImageResultCallbackImpl {
          return withContext(Dispatchers.IO, DockerAgentImplPullImageWithProgressCallbackClosure2x1(this@DockerAgentImpl, config, callback))
        }
      }
    ).perform().getOrThrow()
  }

  /**
   * The future is completed by `PromisingSerializedItemsCallback` as pull items arrive. Failures
   * while preparing or executing the command complete it exceptionally here instead.
   */
  override fun asyncPullImage(repositoryConfig: DockerAgentRepositoryConfig): CompletableFuture<BlockingQueue<ByteArray>> {
    val result = CompletableFuture<BlockingQueue<ByteArray>>()
    try {
      preparePullImageCmd(repositoryConfig).use {
        val callback: PromisingSerializedItemsCallback<PullResponseItem> =
          it.exec(PromisingSerializedItemsCallback(result))
      }
    }
    catch (e: Exception) {
      result.completeExceptionally(e)
    }
    return result
  }

  override fun createImageBuilder(): DockerAgent.DockerImageBuilder {
    return DockerAgentImageBuilderImpl(dockerClient)
  }

  override fun createDeployment(config: DockerAgentDeploymentConfig, pathMapper: DockerAgentPathMapper): DockerAgentDeployment {
    // Each deployment gets a fresh context, but that context reads the agent's fields on every
    // access rather than copying them.
    return DockerAgentDeploymentImpl(DockerAgentContextImpl(), config, pathMapper)
  }

  /**
   * Each getter dereferences the live field with `!!`, so using the context before connecting
   * throws `NullPointerException`.
   */
  inner class DockerAgentContextImpl : DockerAgentContext {
    override val agent: DockerAgent get() = this@DockerAgentImpl
    override val clientExt: DockerAgentContext.DockerClientExt get() = myClient!!
    override val client: DockerClient get() = myClient!!.dockerClient
    override val cliFacade: DockerCliFacade get() = myCliFacade!!
  }

  internal fun buildClient(
    connectionConfig: DockerAgentConfig,
    remoteApiVersion: RemoteApiVersion,
    authProviderCreator: DockerAuthProvider.Creator,
  ): DockerAgentContext.DockerClientExt {
    // Wraps the client config to use the custom authorization and the fixed object mapper.
    val clientConfig = DockerClientExtImpl.run { connectionConfig.buildClientConfig(remoteApiVersion) }.let {
      // Authorization wraps the base config first, and the fixed object mapper wraps the result.
      DockerClientConfigWithCustomAuth(authProviderCreator, it)
    }.let {
      DockerClientConfigWithFixedObjectMapper(it)
    }

    // `customHttpClient` is invoked once for each client built here.
    return DockerClientExtImpl(clientConfig, connectionConfig.customHttpClient.invoke())
  }

  companion object {
    /**
     * Caps the API version at 1.41.
     */
    internal val MAX_DOCKER_JAVA_SUPPORTED = RemoteApiVersion.create(1, 41)
    internal val myLogger = LoggerFactory.getLogger(DockerAgentImpl::class.java)

    private const val SIGNAL_WINDOW_CHANGED = "28"
    private const val HTTPS_ERROR_MESSAGE = "https protocol is not supported"
    private const val HTTPS_ERROR_MESSAGE_HINT =
      "<br/>Please check if path to certificates folder is specified and correct." +
      "<br/>Please also note, you don't need to specify path to certificates folder if use unsecured http connection on Linux."

    private fun DockerAgentImage.idStartsWith(idPrefixOrTag: String): Boolean {
      // An image without an ID never matches. Both the image ID and the query pass through
      // `trimShaPrefix` before the prefix comparison.
      return imageId?.trimShaPrefix()?.startsWith(idPrefixOrTag.trimShaPrefix()) == true
    }
  }
}
