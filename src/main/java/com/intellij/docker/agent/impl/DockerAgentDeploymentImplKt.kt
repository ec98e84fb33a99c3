/*
 * Prepares and runs Docker deployments: it turns custom `docker run` options into a
 * create-container command, builds images, finds or pulls images, and creates and starts
 * containers. Pulling goes from pullImageIfNeeded, which checks local images first, to pullImage,
 * which calls doPullImage and may retry it once with another architecture. doPullImage streams
 * pull progress into the TtySink through a callback bridged to a coroutine, then looks the image
 * up locally. createContainer merges the deployment settings and then the CLI options onto one
 * create command, may remove an earlier container first, and starts the new one unless it is
 * create-only.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.model.Container
import com.github.dockerjava.api.model.Image
import com.github.dockerjava.api.model.PullResponseItem
import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.agent.cli.model.DockerRunCliParser
import com.intellij.docker.agent.i18n.DockerAgentBundle.Companion.message
import com.intellij.docker.agent.progress.DockerCallbackWithTtySink
import com.intellij.docker.agent.progress.DockerImageBuilder
import com.intellij.docker.agent.progress.DockerImageBuilderResult
import com.intellij.docker.agent.progress.DockerResponseItem
import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.agent.settings.DockerAgentContainerConfig
import com.intellij.docker.agent.preparePullImageCmd
import com.intellij.docker.agent.util.Platform
import com.intellij.docker.agent.util.dockerUserFriendlyMessage
import com.intellij.docker.agent.util.execOnIO
import com.intellij.docker.agent.util.nullize
import com.intellij.docker.agent.util.safeCatching
import java.io.IOException
import java.util.concurrent.ExecutionException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Parses customRunOptions into a fresh command; with no options the empty command is returned and
 * the container name is not applied. The parser's context folder is customContextFolder, or else
 * the parent folder of file.
 */
@get:Throws(ApiTaskException::class)
internal val DockerAgentDeploymentConfig.customRunOptionsCmd: CreateContainerCmd
  get() {
    val createCmd = CreateContainerCmdConfig()
    val cliOptions = customRunOptions ?: return createCmd
    val context = customContextFolder ?: file?.parentFile
    val r = DockerRunCliParser()
    if (context != null) r.contextFolder = context
    r.parse(createCmd, cliOptions)
    // if there is a container name, it overrides the CLI one.
    if (containerName != null) {
      createCmd.withName(containerName)
    }
    return createCmd
  }

/**
 * Builds a docker image.
 */
@Throws(ApiTaskException::class)
internal suspend fun DockerImageBuilder<DockerImageBuilderResult>.buildImage(): String {
  // Build failures are rethrown as ApiTaskException; for an ExecutionException the user-friendly
  // message of its cause is preferred over its own message.
  val result = try {
    build()
  }
  catch (e: InterruptedException) {
    throw ApiTaskException(e.message)
  }
  catch (e: ExecutionException) {
    throw ApiTaskException(e.cause?.dockerUserFriendlyMessage() ?: e.message)
  }
  // A build that finishes without an image id is still reported as a failure.
  val imageId = result.imageId ?: throw ApiTaskException(message("DockerAgentApplication.cant.retrieve.image.id"))
  return imageId
}

/**
 * Returns null when the pull succeeded but the image cannot then be found locally; pullImage
 * treats that null as the signal to retry with another architecture.
 */
@Throws(ApiTaskException::class)
private suspend fun DockerAgentContext.doPullImage(
  imageTagOrId: String,
  ttySink: TtySink,
  platform: String?,
): ContainerUpdateResultImpl? {
  // The platform is set on the tag before the endpoint is derived from it.
  val tag = DockerRepoTag.fromString(imageTagOrId).also { it.platform = platform }
  val endpoint = tag.toAgentRepositoryConfig()
  // an image id needs no pull, it is looked up locally
  if (imageTagOrId.startsWith("sha256:")) {
    return imageTagOrId.toDeployResult(this)
  }

  try {
    // Suspends until the pull stream ends: onComplete resumes normally and doOnError resumes with
    // the error, which the catch blocks below may wrap.
    suspendCancellableCoroutine<Unit> { continuation ->
      val callback = object : DockerCallbackWithTtySink<PullResponseItem>(ttySink) {
        override fun onComplete() {
          super.onComplete()
          continuation.resume(Unit)
        }

        override fun onNext(agentItem: PullResponseItem) {
          val wrappedItem = DockerResponseItem.Companion.fromAgentItem(agentItem).build()
          this.ttyHandler.handleItem(wrappedItem)
        }

        override fun doOnError(throwable: Throwable) {
          continuation.resumeWithException(throwable)
        }
      }

      // Cancelling the coroutine closes the callback.
      continuation.invokeOnCancellation {
        callback.close()
      }
      callback.use { cb ->
        val cmd = this.agent.preparePullImageCmd(endpoint)
        cmd.exec(cb)
      }
    }
  }
  catch (e: InterruptedException) {
    throw ApiTaskException(e)
  }
  catch (e: IOException) {
    throw ApiTaskException(e)
  }
  // With a digest, the image is matched by repo digest suffix, e.g. "repo@sha256:abc" ends with
  // "sha256:abc"; without one it is looked up by the id or tag that was passed in.
  if (endpoint.digest != null) {
    val ourImage = this.agent.obtainImages().getOrThrow().firstOrNull { ai ->
      ai.image.repoDigests?.any { it.endsWith(endpoint.digest!!) } == true
    }?.image ?: return null
    return ourImage.toDeployResult(this)
  }
  else {
    val image = this.agent.findImageByIdOrTag(imageTagOrId).getOrThrow()?.image ?: return null
    return image.toDeployResult(this)
  }
}

/**
 * Pulls an image; when no platform is given and nothing was found, retries with the other architecture.
 */
@Throws(ApiTaskException::class)
internal suspend fun DockerAgentContext.pullImage(
  imageTagOrId: String,
  ttySink: TtySink,
  platform: String?,
): ContainerUpdateResultImpl {
  // The fallback runs only when no platform was requested and the host architecture is known: an
  // X86_64 host retries with ARM64 and any other host with X86_64, so an ARM64 host retries with
  // X86_64.
  return doPullImage(imageTagOrId, ttySink, platform) ?: run {
    val currentArch = Platform.arch
    if (platform != null || currentArch == null) {
      throw ApiTaskException(message("DockerAgentDeploymentImpl.no.such.image", imageTagOrId))
    }
    val secondArchToTry = when (currentArch) {
      Platform.Arch.X86_64 -> Platform.Arch.ARM64
      else -> Platform.Arch.X86_64
    }
    ttySink.coloredTtyPrintln(message("DockerAgentDeploymentImpl.fallback.to.different.platform", secondArchToTry), TtySink.Colors.BLUE)
    doPullImage(imageTagOrId, ttySink, secondArchToTry.toString()) ?: run {
      throw ApiTaskException(message("DockerAgentDeploymentImpl.no.such.image", imageTagOrId))
    }
  }
}

/**
 * A failed inspection is caught and the image result is built with a null inspect value.
 */
private suspend fun Image.toDeployResult(context: DockerAgentContext): ContainerUpdateResultImpl {
  val inspect = safeCatching {
    val inspectImageCmd = context.agent.dockerClient.inspectImageCmd(id)
    inspectImageCmd.execOnIO()
  }.getOrNull()
  val aImage = DockerAgentImageImpl(context, this, inspect)
  return ContainerUpdateResultImpl(aImage)
}

/**
 * Unlike the other lookups here, a miss throws IOException rather than ApiTaskException.
 */
internal suspend fun String.toDeployResult(context: DockerAgentContext): ContainerUpdateResultImpl {
  val image = context.agent.findImageByIdOrTag(this).getOrThrow() ?: throw IOException("Cannot find image $this locally")
  return ContainerUpdateResultImpl(image)
}

@Throws(ApiTaskException::class)
internal suspend fun DockerAgentContext.pullImageIfNeeded(
  imageTagOrId: String,
  ttySink: TtySink,
  platform: String?,
): ContainerUpdateResultImpl {
  // A local hit needs no network access; on a miss the fully qualified reference is printed before
  // pulling.
  agent.findImageByIdOrTag(imageTagOrId).getOrThrow()?.image?.let {
    return it.toDeployResult(this)
  } ?: run {
    ttySink.coloredTtyPrintln(message("DockerAgentDeploymentImpl.unable.to.find.image.locally",
                                      DockerRepoTag.fromString(imageTagOrId).fullyQualifiedReference),
                              TtySink.Colors.BLUE)
    return pullImage(imageTagOrId, ttySink, platform)
  }
}

private suspend fun DockerAgentContext.startContainer(
  containerId: String,
  containerName: String,
  ttySink: TtySink,
) {
  ttySink.coloredTtyPrintln(message("DockerAgentDeploymentImpl.container.id", containerId), TtySink.Colors.BLUE)
  ttySink.coloredTtyPrintln(message("DockerAgentDeploymentImpl.container.name", containerName), TtySink.Colors.BLUE)
  ttySink.coloredTtyPrintln(message("DockerAgentDeploymentImpl.starting.container", containerName), TtySink.Colors.BLUE)

  val startContinerCmd = agent.dockerClient.startContainerCmd(containerId)
  startContinerCmd.execOnIO()
}

internal suspend fun DockerAgentContext.createContainer(
  imageId: String,
  ttySink: TtySink,
  config: DockerAgentDeploymentConfig,
  pathMapper: DockerAgentPathMapper,
  customRunOptionsCmd: CreateContainerCmd,
): DockerAgentContainer {
  // before deleting, fill the fields
  val priorityConfig = DockerAgentContainerConfigImpl(config as DockerAgentContainerConfig).toCmdConfig(pathMapper)
  if (!config.isKeepExistingContainer) {
    findPreviousContainer(config)?.also { id ->
      ttySink.coloredTtyPrintln(message("DockerAgentDeploymentImpl.existing.container.found.removing", id), TtySink.Colors.BLUE)
      // Force removal also removes a container that is still running.
      val removeContainerCmd = client.removeContainerCmd(id).withForce(true)
      removeContainerCmd.execOnIO()
    }
  }
  ttySink.coloredTtyPrintln(message("DockerAgentDeploymentImpl.creating.container"), TtySink.Colors.BLUE)
  val createContainerCmd = client.createContainerCmd(imageId)

  // All config settings should be applied again
  val transfer = CreateContainerCmdValueTransfers.CreateContainerCmdTransfer(pathMapper)
  transfer.transferFromTo(priorityConfig, createContainerCmd)

  // CLI run command has priority.
  transfer.transferFromTo(customRunOptionsCmd, createContainerCmd)

  // These are set after both transfers, so neither the settings nor the CLI options can replace
  // the image or turn off port exposure.
  createContainerCmd.apply {
    withImage(imageId)
    withAllBoundPortsExposed()
    if (config.withTty()) withTty(true)
  }
  val response = createContainerCmd.execOnIO()
  val containerId = response.id
  // Null warnings are dropped; each remaining one is printed in orange.
  response.warnings?.filterNotNull().orEmpty().forEach { warning -> ttySink.coloredTtyPrintln(message("DockerAgentDeploymentImpl.warning", warning), TtySink.Colors.ORANGE) }
  // Starting needs a connected agent and a config that is not create-only. Without a configured
  // name, the name from inspecting the container is shown, quoted by safeQuote.
  if (agent.isConnected() && !config.isCreateContainerOnly) {
    val containerName = config.containerName.nullize()
                        ?: client.inspectContainerCmd(containerId).execOnIO().name
    this.startContainer(containerId, containerName.safeQuote(), ttySink)
  }
  // The container is read back whether it was started or not; a miss is an ApiTaskException.
  val container = this.agent.findContainer(containerId).getOrThrow()
                  ?: throw ApiTaskException(message("DockerAgentDeploymentImpl.cannot.find.created.container", containerId))
  return container
}

/**
 * Finds the id of an earlier container to replace: by name if one is set, otherwise by the value
 * of the run-configuration label. With neither, it returns null without listing containers.
 */
private suspend fun DockerAgentContext.findPreviousContainer(config: DockerAgentDeploymentConfig): String? {
  var condition: ((Container) -> Boolean)? = null

  val name: String? = config.containerName
  if (!name.isNullOrEmpty()) {
    // Names are matched with a leading slash, as Docker lists them, e.g. "web" becomes "/web".
    val containerName = if (name.startsWith("/")) name else "/$name"
    condition = { it.names?.contains(containerName) ?: false }
  }
  else {
    config.labels?.let { labels ->
      labels.asSequence().find { it.key == "com.intellij.docker.source.run.configuration" }?.let { mapEntry ->
        condition = { (it.labels == null || it.labels!!["com.intellij.docker.source.run.configuration"] != mapEntry.value) == false }
      }
    }
  }

  val ccondition = condition ?: return null

  // Stopped containers are included, and the first match is returned.
  val listContainersCmd = agent.dockerClient.listContainersCmd().withShowAll(true)
  val resp = listContainersCmd.execOnIO()
  return resp
    .find { ccondition(it) }?.id
}

/**
 * Null becomes an empty string and anything else is wrapped in single quotes, e.g. "web" becomes
 * "'web'".
 */
private fun String?.safeQuote(): String {
  return if (this == null) "" else "'$this'"
}
