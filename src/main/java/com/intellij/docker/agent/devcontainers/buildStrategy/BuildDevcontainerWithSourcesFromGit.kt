/*
 * Prepares devcontainer builds whose workspace sources come from a git repository held in a Docker
 * volume. getSourcesVolume names the volume from a hash of the repository URL and branch. It
 * reuses an existing volume of that name, or asks the GitRepoSourcesProvider to create one. Its
 * result is then passed to gitAwareConfigPreparation, which fills in a project name, normalizes
 * the model and mounts the volume. It returns the build config together with the original model
 * and the final workspace path.
 */
package com.intellij.docker.agent.devcontainers.buildStrategy

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentVolume
import com.intellij.docker.agent.asMount
import com.intellij.docker.agent.devcontainers.DevcontainerBuildConfig
import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter
import com.intellij.docker.agent.util.MD5
import com.intellij.docker.agent.util.findVolumeByName
import com.intellij.docker.agent.util.nullize
import com.intellij.docker.agent.util.toJson
import com.intellij.docker.agent.util.withStringBefore

import java.nio.file.Path
import kotlin.coroutines.coroutineContext

abstract class BuildDevcontainerWithSourcesFromGit(
  private val agent: DockerAgent,
  val gitData: DevcontainerBuildStrategy.GitData,
  private val sourcesProvider: GitRepoSourcesProvider,
  defaultRemoteDir: String
) : DevcontainerBuildStrategy(agent, defaultRemoteDir) {
  protected suspend fun getSourcesVolume(): DockerAgentVolume? {
    // the model path is left out of the hash, so sources volume is shared between models of the same repository and branch
    val sourcesVolumeName = "jb_devcontainer_sources_${hashFrom(gitData.copy(modelPath = null))}"
    val previousSourcesVolume = agent.findVolumeByName(sourcesVolumeName)
    previousSourcesVolume?.let { DockerMessagesPrinter.getMessagesPrinter(coroutineContext)?.printSuccess(DockerAgentBundle.message("DevContainerPreparation.reuse.sources.volume.from.the.previous.dev.container")) }
    // When the provider also yields null, gitAwareConfigPreparation leaves the model's mounts
    // untouched.
    return previousSourcesVolume ?: sourcesProvider.provideSourcesVolume(sourcesVolumeName)
  }

  protected suspend fun gitAwareConfigPreparation(
    rootBuildFolder: Path,
    from: DevcontainerJsonModel,
    sourcesVolume: DockerAgentVolume?
  ): DevcontainerBuildConfig {
    val model = from.copy(
      name = from.name.nullize() ?: GitData.computeProjectName(gitData),
    )
    // Used when the model sets no workspaceFolder; it is also the workspace target given to the
    // normalizer.
    val defaultMountPath = model.workspaceFolder ?: "$defaultRemoteDir/${GitData.computeProjectName(gitData)}"
    val effectiveModel = DevcontainerJsonModel.ModelNormalizer(remoteEnv = agent.cliFacade.fetchHostEnvs(), workspaceDir = rootBuildFolder, workspaceTarget = defaultMountPath).normalizeModel(model)
    val mountPath = effectiveModel.workspaceFolder ?: defaultMountPath
    // The mount holds the whole repository, so when the model path maps to a subfolder, the
    // workspace points inside the mount rather than at its root.
    val workspacePath = mountPath + gitData.computeWorkspaceFolderFromModelPath()?.withStringBefore("/").orEmpty()
    val maybeCorrectedModel = effectiveModel.copy(
      workspaceFolder = workspacePath
    ).let { newModel ->
      if (sourcesVolume != null)
        // Replaces any mounts from the model with this single sources mount, placed at mountPath,
        // not at workspacePath.
        newModel.copy(mounts = listOf(sourcesVolume.asMount(mountPath)))
      else newModel
    }
    // The stored model is the unmodified input, taken before the name default and normalization.
    return DevcontainerBuildConfig(maybeCorrectedModel, mapOf("com.intellij.devcontainer.initial.model" to from.toJson(),
                                                              "com.intellij.devcontainer.workspace.path" to workspacePath))
  }

  interface GitRepoSourcesProvider {
    suspend fun provideSourcesVolume(volumeName: String): DockerAgentVolume?
  }

  companion object {
    @JvmStatic
    protected fun hashFrom(gitData: DevcontainerBuildStrategy.GitData): String {
      val builder = StringBuilder()
      listOf("@", "http://", "https://").fold(gitData.url) { acc, value -> acc.substringAfterLast(value) }.replace(":", "/")
        .let {
          builder.append(it)
        }
      builder.append(gitData.branch)
      // Callers that hash with a null model path get one result per repository and branch.
      gitData.modelPath?.let {
        builder.append(it)
      }
      return MD5.getHash(builder.toString())
    }
  }
}
