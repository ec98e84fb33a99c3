/*
 * Sets the contract for working with a Docker daemon. A caller connects with a config, a CLI
 * facade and an auth provider creator. It can then query and manage containers, images, networks
 * and volumes, pull and build images, and follow daemon events. Most queries are suspend functions
 * that return a DockerResult. Deprecated blocking variants wrap those functions with runBlocking.
 * The companion's createInstance returns a DockerAgentImpl bound to the given coroutine scope.
 */
package com.intellij.docker.agent

import com.github.dockerjava.api.DockerClient
import com.intellij.docker.agent.auth.DockerAuthProvider
import com.intellij.docker.agent.cli.DockerCliFacade
import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.agent.impl.DockerAgentImpl
import com.intellij.docker.agent.impl.DockerResult
import java.io.InputStream
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.runBlocking
import org.jetbrains.annotations.ApiStatus

/**
 * Docker agent.
 */
interface DockerAgent {

  /**
   * The getter is internal and marked delicate, so callers outside the agent must opt in to use
   * this scope.
   */
  @DelicateCoroutinesApi
  @get:ApiStatus.Internal
  val scope: CoroutineScope

  fun isConnected(): Boolean

  val dockerClient: DockerClient

  val cliFacade: DockerCliFacade

  suspend fun connect(config: DockerAgentConfig,
                      cliFacade: DockerCliFacade,
                      authProviderCreator: DockerAuthProvider.Creator)

  fun disconnect()

  fun createDeployment(config: DockerAgentDeploymentConfig,
                       pathMapper: DockerAgentPathMapper): DockerAgentDeployment

  suspend fun findContainer(id: String): DockerResult<DockerAgentContainer?>

  suspend fun findNetwork(id: String): DockerResult<DockerAgentNetwork?>

  suspend fun obtainNetworks(): DockerResult<Array<DockerAgentNetwork>>

  suspend fun loadImage(stream: InputStream): DockerResult<Unit>

  suspend fun obtainVolumes(): DockerResult<Array<DockerAgentVolume>>

  suspend fun obtainContainers(): DockerResult<Array<DockerAgentContainer>>

  suspend fun obtainImages(label: String? = null, all: Boolean = false): DockerResult<Array<DockerAgentImage>>

  /**
   * Blocks the calling thread and always passes all = false. A failed lookup gives an empty array,
   * the same as finding no images.
   */
  @Deprecated("use suspend obtainImages function")
  fun getImages(label: String?): Array<DockerAgentImage> = runBlocking {
    obtainImages(label, false).getOrNull() ?: arrayOf()
  }

  suspend fun findImageByIdOrTag(idPrefixOrTag: String): DockerResult<DockerAgentImage?>

  suspend fun pullImageWithProgressCallback(config: DockerAgentRepositoryConfig, callback: DockerAgentProgressCallback): OngoingProcess

  @Deprecated("use suspend  pullImageWithProgressCallback function")
  fun pullImage(config: DockerAgentRepositoryConfig, callback: DockerAgentProgressCallback): OngoingProcess = runBlocking {
    pullImageWithProgressCallback(config, callback)
  }

  // TODO: replace with suspend version
  fun asyncPullImage(repositoryConfig: DockerAgentRepositoryConfig)
    : CompletableFuture<BlockingQueue<ByteArray>>

  fun createImageBuilder(): DockerImageBuilder

  fun removeVolume(volumeName: String): CompletableFuture<Void>

  fun attachEventListener(listener: DockerEvent.Listener)

  fun removeEventListener(listener: DockerEvent.Listener)

  /**
   * Change the terminal size.
   */
  fun resizeContainerTty(containerId: String, columns: Int, rows: Int)

  /**
   * Image builds are asynchronous: the future gives a queue of raw output byte chunks rather than
   * a parsed result.
   */
  interface DockerImageBuilder {
    // TODO: replace with suspend version
    fun asyncBuildImage(buildConfig: DockerAgentDeploymentConfig): CompletableFuture<BlockingQueue<ByteArray>>
  }

  companion object {
    /**
     * JvmStatic lets Java call DockerAgent.createInstance(scope) without going through Companion.
     */
    @JvmStatic
    fun createInstance(scope: CoroutineScope): DockerAgent = DockerAgentImpl(scope)
  }
}
