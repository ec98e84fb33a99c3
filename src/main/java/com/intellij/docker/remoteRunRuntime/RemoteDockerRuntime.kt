/*
 * Wraps a Docker agent bound to one cloud configuration and offers blocking lookups of containers,
 * images and volumes, plus image pulls and builds. The companion create asks
 * RemoteDockerRuntimesManager for a runtime and waits for it. connect runs a DockerAgentConnector
 * in a supplied coroutine scope and completes with this runtime. Query members call suspend agent
 * methods inside runBlocking, log any failure and return an empty array or null instead of
 * throwing. Name and id lookups fetch the whole list again on each call and scan it in order.
 */
package com.intellij.docker.remoteRunRuntime

import com.intellij.docker.DockerAgentConnector
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerAgentRepositoryConfig
import com.intellij.docker.agent.DockerAgentVolume
import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.agent.impl.DockerResult
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.registry.DockerAgentProgressTaskExecutor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.remoteServer.util.ServerRuntimeException
import com.intellij.util.Function
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.future.future
import kotlinx.coroutines.runBlocking

class RemoteDockerRuntime(val account: DockerCloudConfiguration, val project: Project?) {
  /**
   * The agent is created with this object in a child of the main coroutine scope. Every member
   * below reaches it through the agent getter.
   */
  private var myAgent: DockerAgent? = DockerAgent.createInstance(DockerMainCoroutineScopeHolder.getInstance().createChildScope())

  val agent: DockerAgent
    get() {
      // A null myAgent surfaces here as a plain RuntimeException, not as a ServerRuntimeException.
      return myAgent ?: throw RuntimeException("Not connected")
    }

  internal fun connect(scope: CoroutineScope): CompletableFuture<RemoteDockerRuntime> {
    return scope.future {
      try {
        val connector = DockerAgentConnector(account, agent)
        connector.connect()
        return@future this@RemoteDockerRuntime
      }
      catch (ce: CancellationException) {
        throw ce
      }
      catch (e: Exception) {
        // Any other failure is wrapped, so a caller of get() on the future sees a
        // ServerRuntimeException as the cause of the ExecutionException.
        throw ServerRuntimeException(e)
      }
    }
  }

  suspend fun cli(): DockerCli {
    return agent.cliFacade.docker()
  }

  @Throws(ServerRuntimeException::class)
  fun findContainerByNameOrId(containerNameOrId: String): RemoteDockerApplicationRuntime? {
    // The container list is fetched once, when the mapping is built, and each lookup then scans
    // that snapshot.
    val nameOrId2Container = createNameOrId2ContainerMapping()
    return nameOrId2Container.`fun`(containerNameOrId)
  }

  private fun createNameOrId2ContainerMapping(): Function<String, RemoteDockerApplicationRuntime> {
    val containers = this.containers
    // A match is an exact id or any name starting with "/" plus the query. For example, "web"
    // matches both "/web" and "/web-2", and the first container in list order wins.
    return Function { containerNameOrId ->
      for (next in containers) {
        // container names are reported with a leading slash
        if (
          StringUtil.equals(containerNameOrId, next.containerId)
          || next.containerNames.any { it.startsWith("/" + containerNameOrId) }
        ) {
          return@Function RemoteDockerApplicationRuntime.create(this@RemoteDockerRuntime, next)
        }
      }
      null
    }
  }

  val volumes: Array<DockerAgentVolume>
    get() {
      // Blocks the calling thread until the agent answers. A failure is logged and gives an empty
      // array, the same result as having no volumes.
      return runBlocking {
        val result: DockerResult<Array<DockerAgentVolume>> = agent.obtainVolumes()
        return@runBlocking result.onFailure {
          logWarnOrErrorIfTestMode(it)
        }.getOrNull() ?: emptyArray()
      }
    }

  val containers: Array<DockerAgentContainer>
    get() {
      return runBlocking {
        val result: DockerResult<Array<DockerAgentContainer>> = agent.obtainContainers()
        return@runBlocking result.onFailure {
          logWarnOrErrorIfTestMode(it)
        }.getOrNull() ?: emptyArray()
      }
    }

  val images: Array<DockerAgentImage>
    get() = getImages(null)

  fun findContainer(id: String): DockerAgentContainer? {
    return runBlocking {
      agent.findContainer(id).onFailure {
        logWarnOrErrorIfTestMode(it)
      }.getOrNull()
    }
  }

  fun getImages(label: String?): Array<DockerAgentImage> {
    val orNull = runBlocking {
      agent.obtainImages(label).onFailure {
        logWarnOrErrorIfTestMode(it)
      }
    }.getOrNull()
    // The failure is logged inside the blocking call, and getOrNull is applied after it returns.
    return orNull ?: emptyArray()
  }

  fun findImageByNameOrId(nameOrId: String): DockerAgentImage? {
    // Only text with the "sha256:" prefix is treated as an id. A bare hex id is looked up as a
    // repo tag.
    if (nameOrId.startsWith("sha256:")) {
      return findImageByIdPrefix(nameOrId)
    }
    else {
      return findImageByName(nameOrId)
    }
  }

  /**
   * For example, "sha256:abc12" trims to "abc12", which is 5 characters, so the result is null.
   * "abc123" matches "sha256:abc123ef…". When several images share the prefix, the first in list
   * order is returned.
   */
  fun findImageByIdPrefix(sha256id: String): DockerAgentImage? {
    // shorter prefixes are too ambiguous to look up
    val minimalLookupLength = 6
    val lookup = StringUtil.trimStart(sha256id, "sha256:")
    if (lookup.length < minimalLookupLength) {
      return null
    }
    else {
      for (next in this.images) {
        val nextId = next.imageId
        val actualId = StringUtil.trimStart(nextId, "sha256:")
        if (actualId.startsWith(lookup)) {
          return next
        }
      }

      return null
    }
  }

  /**
   * Comparison is exact, so "ubuntu" does not match an image tagged only "ubuntu:latest".
   */
  fun findImageByName(imageName: String): DockerAgentImage? {
    for (next in this.images) {
      for (imageTag in next.imageRepoTags) {
        if (StringUtil.equals(imageTag, imageName)) {
          return next
        }
      }
    }

    return null
  }

  /**
   * Only ServerRuntimeException is logged here before being rethrown. Other exceptions propagate
   * unlogged.
   */
  @Throws(ServerRuntimeException::class)
  fun pullImage(imageName: String) {
    LOG.debug("Pull image {$imageName}")

    try {
      doPullImage(imageName)
      LOG.debug("Docker image {$imageName} pulled successfully")
    }
    catch (e: ServerRuntimeException) {
      LOG.debug("Failed to pull docker image {$imageName}", e)
      throw e
    }
  }

  fun asyncPullImage(imageName: String): CompletableFuture<BlockingQueue<ByteArray>> {
    // Throws when no project was given, although the project is not otherwise used in this method.
    if (this.project == null) {
      throw NullPointerException()
    }
    else {
      val repositoryConfig = forImageName(imageName)
      return this.agent.asyncPullImage(repositoryConfig)
    }
  }

  fun asyncBuildImage(config: DockerAgentDeploymentConfig): CompletableFuture<BlockingQueue<ByteArray>> {
    if (this.project == null) {
      throw NullPointerException()
    }
    else {
      return agent.createImageBuilder().asyncBuildImage(config)
    }
  }

  @Throws(ServerRuntimeException::class)
  private fun doPullImage(imageName: String) {
    val repositoryConfig = forImageName(imageName)
    // The pull runs under a synchronous progress task titled with the image name. The task's
    // callback is handed to the agent so it can report progress.
    DockerAgentProgressTaskExecutor.getInstance().performSync(
      DockerBundle.message("RemoteDockerRuntime.progress.title.pulling.image", imageName)
    ) { callback ->
      agent.pullImageWithProgressCallback(repositoryConfig, callback)
    }
  }

  companion object {
    private val LOG = Logger.getInstance(RemoteDockerRuntime::class.java)

    /**
     * Failures escalate to LOG.error in unit-test mode and stay at warn level otherwise.
     */
    private fun logWarnOrErrorIfTestMode(ex: Throwable) {
      if (ApplicationManager.getApplication().isUnitTestMode) {
        LOG.error(ex)
      }
      else {
        LOG.warn(ex)
      }
    }

    @JvmStatic
    @Throws(ServerRuntimeException::class)
    fun create(config: DockerCloudConfiguration, project: Project?): RemoteDockerRuntime {
      try {
        // get() blocks until the manager's future completes.
        return RemoteDockerRuntimesManager.getInstance(project).createRuntime(config).get()
      }
      catch (ex: ExecutionException) {
        // The cause is unwrapped so callers see the original exception, such as the
        // ServerRuntimeException from connect. The ExecutionException itself is rethrown only when
        // it has no cause.
        val cause = ex.cause
        if (cause != null) {
          throw cause
        }
        else {
          throw ex
        }
      }
    }

    private fun forImageName(imageName: String): DockerAgentRepositoryConfig {
      // Shared by the synchronous and asynchronous pulls, so both parse the image name the same
      // way.
      val repoTag = DockerRepoTag.fromString(imageName)
      return repoTag.toAgentRepositoryConfig()
    }
  }
}
