/*
 * Presents one docker-java Image, plus its optional inspect response, as an agent image. Env,
 * user, arch and os are read once from the inspect result at construction, so a null inspect gives
 * an empty env and null values. Inspection, tagging, pushing and deletion all go through the
 * inherited client. Pushing first tags the image with the target tag when it lacks it, then starts
 * the push with a progress callback inside an ApiTask.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.InspectImageResponse
import com.github.dockerjava.api.exception.NotFoundException
import com.github.dockerjava.api.model.Image
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerAgentProgressCallback
import com.intellij.docker.agent.DockerAgentRepositoryConfig
import com.intellij.docker.agent.OngoingProcess
import com.intellij.docker.agent.util.DockerUtil
import com.intellij.docker.agent.util.execOnIO
import com.intellij.docker.agent.util.nullize
import java.util.concurrent.CompletableFuture

internal class DockerAgentImageImpl(agentContext: DockerAgentContext,
                                    override val image: Image,
                                    imageInspect: InspectImageResponse?
) : DockerAgentApplicationBase(agentContext), DockerAgentImage {

  /**
   * Each line is split at its first '=': 'A=b=c' maps A to 'b=c', and 'DEBUG' with no '=' maps
   * DEBUG to an empty string; for duplicate keys the last line wins.
   */
  override val env: Map<String, String> =
    imageInspect?.config?.env?.map { envLine -> envLine.trim() }
      ?.associate { env -> env.substringBefore("=") to env.substringAfter("=", "") } ?: emptyMap()
  override val user: String? = imageInspect?.config?.user
  override val arch: String? = imageInspect?.arch
  override val os: String? = imageInspect?.os

  override val presentableName: String?
    get() {
      // Repo tags are preferred over repo digests; if both yield null, an empty array is used.
      val tags2Show = image.repoTags?.nullize()
                        ?: image.repoDigests?.nullize()
                        ?: arrayOf()
      if (tags2Show.isEmpty() || tags2Show.any { tag -> tag.contains("<none>") }) {
        return DockerUtil.shortedId(image.id)
      }

      return tags2Show.joinForPresentableName()
    }

  override val uniqueName: String
    get() = imageId

  override val imageId: String
    get() = image.id

  /**
   * Null repo tags become an empty array, so callers such as hasImageTag need no null check.
   */
  override val imageRepoTags: Array<String>
    get() = image.repoTags ?: emptyArray()

  @Throws(NotFoundException::class)
  override suspend fun callDockerJavaInspection(): Any {
    return client.inspectImageCmd(imageId).execOnIO()
  }

  override suspend fun pushImage(
    config: DockerAgentRepositoryConfig,
    callback: DockerAgentProgressCallback
  ): OngoingProcess {
    // Compares against the qualified tag, the same string later given to the push progress
    // callback.
    fun hasImageTag(): Boolean {
      val fullTagName = config.qualifiedTag
      return imageRepoTags.contains(fullTagName)
    }

    val pushTask = ApiTask(ApiTask.Computation<OngoingProcess> {
      val repo: String = config.qualifiedRepository
      val tag = config.tag
      // the image has to carry the target tag before it can be pushed
      if (!hasImageTag()) {
        client.tagImageCmd(imageId, repo, tag).execOnIO()
      }
      val cmd = client.pushImageCmd(repo)
      // The auth config is wrapped in AuthConfigEx only when one is given; otherwise no auth
      // config is set on the command.
      config.authConfig?.let { cmd.withAuthConfig(AuthConfigEx(it)) }
      // With a null tag, no tag is set on the push command.
      tag?.let { cmd.withTag(it) }

      val progressCallback = PushImageResultCallbackImpl(callback, config.qualifiedTag)
      // exec returns the progress callback itself, and that callback is the OngoingProcess this
      // computation yields.
      cmd.exec(progressCallback)
    })

    return pushTask.perform().getOrThrow()
  }

  override fun deleteImage(): CompletableFuture<Unit> {
    // withForce(true) asks the daemon to remove the image even if it still has other tags or is
    // used by stopped containers.
    return context.promiseApiTask { client.removeImageCmd(imageId).withForce(true).execOnIO() }
  }
}
