/*
 * Deploys a Docker configuration in one of two ways: it uses an existing image, pulling it if
 * needed, or it builds an image, and it can then create a container. Both public entry points run
 * the shared runDeploy routine. The suspend variant prints progress to a terminal found in the
 * coroutine context, while the future-based variant discards all output. runDeploy picks its path
 * from the configured source type and always restores the terminal cursor when it exits.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.DockerAgentApplication
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.DockerAgentDeployment
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.DockerAgentSourceType
import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.progress.DockerImageBuilder
import com.intellij.docker.agent.progress.DockerImageBuilderResult
import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.util.recoverSafeCatching
import com.intellij.docker.agent.util.safeCatching

import java.util.concurrent.CompletableFuture
import kotlin.coroutines.coroutineContext

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class DockerAgentDeploymentImpl(
  internal val context: DockerAgentContext,
  internal val config: DockerAgentDeploymentConfig,
  internal val pathMapper: DockerAgentPathMapper
) :
  DockerAgentDeployment {
  init {
    LOG.debug("DockerAgentDeploymentImpl:<init>: {}", this)
  }

  override suspend fun deploy(imageBuilder: DockerImageBuilder<DockerImageBuilderResult>?): DockerAgentApplication.ContainerUpdateResult {
    // When the coroutine context carries no messages printer, TtySink.NULL is used, so every
    // progress line written below is dropped.
    val ttySink = DockerMessagesPrinter.getMessagesPrinter(coroutineContext)
                    ?.let { DockerTerminalPipe.WithTty.asPipe(it) }
                    ?.asTtySink() ?: TtySink.NULL

    // runDeploy runs inside an ApiTask, and getOrThrow hands its failure back to the suspending
    // caller as an exception.
    return ApiTask {
      runDeploy(
        ttySink,
        imageBuilder
      )
    }.perform().getOrThrow()
  }

  override fun deployAsync(imageBuilder: DockerImageBuilder<DockerImageBuilderResult>?): CompletableFuture<DockerAgentApplication.ContainerUpdateResult> {
    // No terminal is reachable from a plain future caller, so output goes to TtySink.NULL and the
    // result arrives through the returned CompletableFuture.
    return context.promiseApiTask {
      runDeploy(
        TtySink.NULL,
        imageBuilder
      )
    }
  }

  private suspend fun runDeploy(
    ttySink: TtySink,
    imageBuilder: DockerImageBuilder<DockerImageBuilderResult>?
  ): DockerAgentApplication.ContainerUpdateResult {
    try {
      // valueOf throws if the configured string matches no DockerAgentSourceType constant, and the
      // finally block still runs.
      val sourceType: DockerAgentSourceType = DockerAgentSourceType.valueOf(config.sourceType())
      val customRunOptionsCmd = config.customRunOptionsCmd
      // The container command's platform wins, and the custom run options' platform is only a
      // fallback; both may be null.
      val platform = config.containerCmdConfig.platform ?: customRunOptionsCmd.platform

      // The IMAGE path only pre-pulls implicit dependencies here and then continues to the tag
      // handling below, while the other source types build and return inside the else branch.
      if (sourceType == DockerAgentSourceType.IMAGE) {
        val implicitlyRequiredImages = config.implicitlyRequiredImages
        if (implicitlyRequiredImages != null) {
          ttySink.coloredTtyPrintln(DockerAgentBundle.message(
            "DockerAgentDeploymentImpl.checking.implicitly.required.image.dependencies", java.lang.String.join(", ", *implicitlyRequiredImages)),
                                    TtySink.Colors.BLUE)
          for (implicitlyRequiredImage in implicitlyRequiredImages) {
            context.pullImageIfNeeded(implicitlyRequiredImage, ttySink, platform)
          }
        }
      }
      else {
        // A caller-supplied builder takes precedence over the default one built from this config.
        val builder = imageBuilder ?: DockerDefaultImageBuilder(ttySink, context.client, config, context.agent)
        val imageId = builder.buildImage()

        // This is true for null or empty tags, so an untagged built image still yields a tag
        // event, but only when the agent is a DockerAgentImpl.
        if (config.imageTags.isNullOrEmpty() != false) {
          (context.agent as? DockerAgentImpl)?.processSyntheticEvent(DockerEvent.Image.Tag(imageId))
        }

        val res = imageId.toDeployResult(context)
        // In build-only mode the result carries just the image, and no container is created.
        if (!config.isBuildImageOnly) {
          res.setNewAgentContainer(context.createContainer(imageId, ttySink, config, pathMapper, customRunOptionsCmd))
        }

        return res
      }

      // Only the first tag is deployed, and a null or empty tag array stops the deployment with
      // ApiTaskException.
      val tag = config.imageTags?.firstOrNull() ?: throw ApiTaskException(
        DockerAgentBundle.message("DockerAgentDeploymentImpl.either.image.tag.or.id.is.required")
      )

      return if (!config.isBuildImageOnly) {
        // ALWAYS pulls unconditionally, and the container is created from the image id that the
        // pull returns.
        if (config.pullImage == DockerAgentDeploymentConfig.PullImage.ALWAYS) {
          val imageDeployResult = context.pullImage(tag, ttySink, platform)
          imageDeployResult.setNewAgentContainer(context.createContainer(
            imageDeployResult.imageId,
            ttySink,
            config, pathMapper, customRunOptionsCmd
          ))
          imageDeployResult
        }
        else {
          // The first closure is tried, and only on its failure the second runs with the platform;
          // a failure in the second is rethrown by getOrThrow.
          safeCatching(DockerAgentDeploymentImplRunDeployClosure3(this, tag, ttySink, customRunOptionsCmd))
            .recoverSafeCatching(DockerAgentDeploymentImplRunDeployClosure4(this, ttySink, tag, platform, customRunOptionsCmd))
            .getOrThrow()
        }
      }
      else {
        // In build-only mode an image source only makes sure the tagged image is present locally.
        context.pullImageIfNeeded(tag, ttySink, platform)
      }
    }
    finally {
      // This runs on success and on every exception, so the cursor state is reset on each exit.
      ttySink.ttyCursorShow(false)
    }
  }

  override fun toString(): String {
    return "DockerAgentDeploymentImpl(config=${config.toDebugString()}, pathMapper=$pathMapper)"
  }

  companion object {
    private val LOG: Logger = LoggerFactory.getLogger(DockerAgentDeploymentImpl::class.java)

    private fun DockerAgentDeploymentConfig.toDebugString(): String {
      // contentToString prints array elements rather than array identities, and it prints "null"
      // for absent arrays.
      return "${this.javaClass.simpleName}(sourceType=${this.sourceType()}, file=${this.file}, imageTags=${
        imageTags.contentToString()
      }, isCreateContainerOnly=${this.isCreateContainerOnly}, isBuildImageOnly=${this.isBuildImageOnly}, customContextFolder=${this.customContextFolder}, isKeepExistingContainer=${this.isKeepExistingContainer}, customRunOptions=${
        customRunOptions.contentToString()
      }, customBuildOptions=${customBuildOptions.contentToString()}, implicitlyRequiredImages=${
        implicitlyRequiredImages.contentToString()
      }, pullImage=$pullImage, containerName=$containerName, labels=${labels.contentToString()}, containerCmdConfig=$containerCmdConfig)"
    }
  }
}
