/*
 * An image node backed by an agent image; id, image model and repo tags are all read from the
 * current agent image. The status is cached: it is built at construction and rebuilt whenever the
 * internal setter replaces the agent image, so doGetStatus only reads the cached value. Deleting
 * and pushing are left to subclasses and report through futures.
 */
package com.intellij.docker.runtimes

import com.github.dockerjava.api.model.Image
import com.intellij.docker.DockerIcons
import com.intellij.docker.DockerStatus
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.progress.DockerProgressDetailsFormat
import com.intellij.docker.agent.util.DockerUtil
import com.intellij.docker.registry.DockerRepositoryModel
import com.intellij.docker.view.details.image.DockerImageDetailsProvider
import com.intellij.openapi.project.Project
import java.util.concurrent.CompletableFuture
import kotlin.jvm.Volatile

abstract class DockerImageRuntime(
  context: DockerRuntimeContext,
  agentImage: DockerAgentImage,
  project: Project,
) : DockerPhysicalRuntime<DockerAgentImage>(context, project) {
  override val id: String
    get() = agentApplication.imageId
  val image: Image
    get() = agentApplication.image
  /**
   * Copied into a set, so duplicate tags appear once.
   */
  val imageRepoTags: Set<String>
    get() = agentApplication.imageRepoTags.toSet()

  @Volatile
  private var myStatus: DockerStatus = createStatus(agentImage)

  @Volatile
  override var agentApplication: DockerAgentImage = agentImage
    /**
     * Assigning a new agent image rebuilds the cached status first, which keeps status and image
     * in step.
     */
    internal set(agentImage) {
      myStatus = createStatus(agentImage)
      field = agentImage
    }

  override val detailsProvider: DockerRuntimeDetailsProvider = DockerImageDetailsProvider(this)

  /**
   * Final, so subclasses cannot bypass the status cached by the setter.
   */
  protected final override fun doGetStatus(): DockerStatus {
    return myStatus
  }

  abstract fun deleteImage(): CompletableFuture<Unit>

  abstract fun push(
    project: Project,
    repositoryModel: DockerRepositoryModel,
  ): CompletableFuture<Unit>

  companion object {
    // The text joins age and size with " / " and drops whichever part is null. Age is measured
    // from the clock when the lambda runs, in seconds, since created is compared with milliseconds
    // divided by 1000. For example, an image created 3600 seconds ago with a size gives both
    // parts; with no created value the text is just the size, and with neither part it is empty.
    private fun createStatus(agentImage: DockerAgentImage): DockerStatus {
      return DockerStatus.create(DockerIcons.SingleImage) {
        listOfNotNull(
          agentImage.image.created
            ?.let { DockerUtil.formatDuration(System.currentTimeMillis() / 1000 - it) },
          agentImage.image.virtualSize
            ?.let { DockerProgressDetailsFormat.humanSizeBytes(it.toDouble()) }
        )
          .joinToString(" / ") { it }
      }
    }
  }
}
