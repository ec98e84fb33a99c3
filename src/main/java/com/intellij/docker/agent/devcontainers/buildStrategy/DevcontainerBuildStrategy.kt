/*
 * Prepares a devcontainer build in a fixed sequence: a subclass supplies the devcontainer id and
 * starting context, and withBuildContext removes any earlier container with that id and builds the
 * image. It then layers image metadata, the container user and env, a UID-adjusted image,
 * features, normalization, a shared volume mount, an env var and labels onto the config. The
 * finished context goes to the caller's block, and the cleanups of features and context run after
 * the block returns or throws.
 */
package com.intellij.docker.agent.devcontainers.buildStrategy

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.asMount
import com.intellij.docker.agent.devcontainers.Devcontainer
import com.intellij.docker.agent.devcontainers.Devcontainer.Companion.asDevcontainer
import com.intellij.docker.agent.devcontainers.DevcontainerBuildConfig
import com.intellij.docker.agent.devcontainers.DevcontainerFromModelBuilder
import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel
import com.intellij.docker.agent.devcontainers.DevcontainerUIDUpdater
import com.intellij.docker.agent.devcontainers.DevcontainersSharedVolume
import com.intellij.docker.agent.devcontainers.DockerComposeDevcontainer
import com.intellij.docker.agent.devcontainers.appendContainerEnvs
import com.intellij.docker.agent.devcontainers.appendLabels
import com.intellij.docker.agent.devcontainers.appendMounts
import com.intellij.docker.agent.devcontainers.composeConfigFor
import com.intellij.docker.agent.devcontainers.dynamicProperties
import com.intellij.docker.agent.devcontainers.feautures.setupFeatures
import com.intellij.docker.agent.devcontainers.merge.mergeWithImageMetadata
import com.intellij.docker.agent.devcontainers.model.DevcontainerImageMetadataModel
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter
import com.intellij.docker.agent.util.getSystemIndependentPathString
import com.intellij.docker.agent.util.nullize
import com.intellij.docker.agent.util.toJson
import java.nio.file.Path
import kotlin.coroutines.coroutineContext

abstract class DevcontainerBuildStrategy(
  private val agent: DockerAgent,
  protected val defaultRemoteDir: String,
) {
  protected open suspend fun onFinish(buildContext: BuildContext) {
  }

  /**
   * Subclasses return the devcontainer id with the starting context; the id drives both the search
   * for a previous container and the id label added later.
   */
  protected abstract suspend fun provideInitialBuildContext(): Pair<String, BuildContext>

  data class BuildContext(
    val sourcesPath: Path,
    val workingDir: Path,
    val config: DevcontainerBuildConfig,
    val cleanup: suspend () -> Unit = DevcontainerBuildStrategyBuildContextClosure(),
  )

  data class GitData(val url: String, val branch: String, val modelPath: String? = null) {
    companion object {
      /**
       * Takes the last path segment without the ".git" suffix, so "org/tools/repo.git" gives
       * "repo"; a URL with no slash is returned whole, minus the suffix.
       */
      fun computeProjectName(gitData: GitData): String = gitData.url.removeSuffix(".git").substringAfterLast("/")
    }
  }

  data class LocalBuildData(val modelFile: Path, val sourcesDir: Path, val mount: Boolean) {
    fun resolveRemoteModelPath(remoteSourcesDir: String): String {
      // The model file's path relative to the local sources, with forward slashes: sources "/p"
      // and model "/p/.devcontainer/devcontainer.json" give ".devcontainer/devcontainer.json".
      // Path.relativize throws if only one of the two paths is absolute.
      val relativeModelPath = sourcesDir.relativize(modelFile).normalize().getSystemIndependentPathString()
      return "${remoteSourcesDir}/$relativeModelPath"
    }
  }

  interface TemplateProvider {
    suspend fun createTemplateDirectories(workingDir: Path): Path
  }

  suspend fun <T> withBuildContext(block: suspend (BuildContext) -> T): T {
    val (devcontainerId, buildContext) = provideInitialBuildContext()
    val config = buildContext.config

    // Check if devcontainer already exists and remove it
    val agent = agent
    // An older container carrying the same id label is deleted before the new image is built.
    val prevDevcontainer = agent.findPrevDevcontainer(devcontainerId)
    prevDevcontainer?.let {
      // TODO: handle properly the case when only devcontainer needs to be removed e.g. if a user is creating another devcontainer
      DockerMessagesPrinter.getMessagesPrinter(coroutineContext)?.printInfo(DockerAgentBundle.message("DevContainerPreparation.remove.previous"))

      // TODO test the case when the devcontainer is a docker compose service with state that shouldn't be removed
      if (it is DockerComposeDevcontainer) {
        it.deleteOnlyDevcontainer()
      }
      else {
        it.delete()
      }
    }

    val devContainerBuilder = DevcontainerFromModelBuilder.createFor(config, this)

    val buildImageResponse = devContainerBuilder.buildImage(agent, buildContext.workingDir)

    // An image named in the model is kept; the freshly built image id is used only when the model
    // names none.
    var newConfig = config.copy(
      devcontainerJsonModel = config.devcontainerJsonModel.copy(
        image = config.devcontainerJsonModel.image ?: (buildImageResponse.imageId),
      ),
    )

    // Append labels
    newConfig = newConfig.appendLabels("com.intellij.devcontainer.id" to devcontainerId)

    val agentCliFacade = agent.cliFacade
    val hostEnvs = agentCliFacade.fetchHostEnvs()
    // The normalizer is built now but applied only after features are set up; a missing
    // workspaceFolder stops the build with IllegalStateException.
    val normalizer = DevcontainerJsonModel.ModelNormalizer(devcontainerId, hostEnvs, buildContext.sourcesPath,
                                                           newConfig.devcontainerJsonModel.workspaceFolder
                                                           ?: error("Workspace folder should be initialized before"))

    val imageMetadataString: String? = buildImageResponse.image.labels?.get("devcontainer.metadata")
    val imageMetadata = imageMetadataString?.let {
      DevcontainerImageMetadataModel.fromString(it)
    }

    // With no metadata label nothing is merged, and a null merge result keeps the config as it
    // was.
    if (imageMetadata != null) {
      val mergedConfig = newConfig.mergeWithImageMetadata(imageMetadata)
      newConfig = mergedConfig ?: newConfig
    }

    run {
      // Setup the container user and envs
      val containerUser = computeContainerUser(newConfig.devcontainerJsonModel, agent, buildContext.workingDir) ?: buildImageResponse.user
      val baseEnv = buildImageResponse.env
      val baseEnvMap = newConfig.devcontainerJsonModel.containerEnv.orEmpty()
      // Map plus lets the model's entries override the image's on equal keys: image PATH=/a and
      // model PATH=/b give PATH=/b.
      val containerEnv: Map<String, String> = baseEnv + baseEnvMap
      newConfig = newConfig.copy(
        devcontainerJsonModel = newConfig.devcontainerJsonModel.copy(
          containerUser = containerUser,
          containerEnv = containerEnv,
        )
      )
    }

    // Append userUID image tag
    val devcontainerUIDUpdater = DevcontainerUIDUpdater(agent)

    val updatedUIDImage = devcontainerUIDUpdater.buildUidImage(buildImageResponse, newConfig)

    // When a UID image was produced the model points at its name, and its image details are used
    // if present, else the original build response.
    val finalBuildImageResponse: DockerAgentImage = if (updatedUIDImage != null) {
      // TODO is it needed?
      newConfig = newConfig.copy(
        devcontainerJsonModel = newConfig.devcontainerJsonModel.copy(
          image = updatedUIDImage.imageName,
        ))

      updatedUIDImage.image ?: buildImageResponse
    }
    else {
      buildImageResponse
    }

    // Features see the config with user, env and the possibly UID-adjusted image already applied.
    val setupFeaturesResponse = setupFeatures(newConfig, finalBuildImageResponse, agent, buildContext.workingDir)


    newConfig = setupFeaturesResponse.config.copy(
      devcontainerJsonModel = normalizer.normalizeModel(setupFeaturesResponse.config.devcontainerJsonModel)
    )

    val devcontainerSharedVolume = DevcontainersSharedVolume.getOrCreateSharedVolume(agent)
    newConfig = newConfig.copy(
      devcontainerJsonModel = newConfig.devcontainerJsonModel.appendMounts(
        devcontainerSharedVolume.asMount("/.jbdevcontainer/JetBrains/RemoteDev/dist")
      )
    )

    newConfig = newConfig.copy(
      devcontainerJsonModel = newConfig.devcontainerJsonModel.appendContainerEnvs(
        "DEVCONTAINER_CONFIG_PATH" to "/.jbdevcontainer/config/JetBrains/host-config.json"
      )
    )

    // The label is built from the model of the starting context, not from the merged and
    // normalized one.
    newConfig = newConfig.appendLabels("com.intellij.devcontainer.model" to buildContext.config.devcontainerJsonModel.dynamicProperties.toJson())

    val finalContext = buildContext.copy(config = newConfig)
    try {
      return block(finalContext)
    }
    finally {
      // Runs in a finally block, so both cleanups follow the block even when it throws; if the
      // features cleanup throws, the context cleanup is skipped.
      setupFeaturesResponse.cleanup()
      buildContext.cleanup()
    }
  }
}

/**
 * The devcontainer that an earlier build with the same id left behind, if any.
 */
private suspend fun DockerAgent.findPrevDevcontainer(devcontainerId: String): Devcontainer? =
  obtainContainers().getOrThrow()
    .firstOrNull { it.containerLabels[Devcontainer.IDEA_DEVCONTAINER_ID_LABEL] == devcontainerId }
    ?.asDevcontainer()

/**
 * The model's containerUser wins; a compose devcontainer falls back to the user of its service.
 * Null leaves the choice to the image.
 */
private suspend fun computeContainerUser(model: DevcontainerJsonModel, agent: DockerAgent, workingDir: Path): String? {
  // An explicit containerUser is returned without reading compose files.
  model.containerUser?.let { return it }
  val service = model.dockerComposeService ?: return null
  // Without a compose service, or when nullize yields null for the compose file list, no user is
  // chosen here.
  val files = model.dockerComposeFiles.nullize() ?: return null
  // Reads the merged compose configuration from the working dir; a service missing from it, or one
  // with no user, gives null.
  return composeConfigFor(agent.cliFacade.docker(), files, workingDir).services[service]?.user
}
