/*
 * Prepares the first build context for a dev container whose sources come from a local directory
 * that is bind-mounted into the container. It reads the local devcontainer.json and names the
 * project. It then derives where the workspace should live in the container and normalizes the
 * model with the host environment. It fills in the workspace mount and folder only where the model
 * left them unset, then runs any initialize command on the host. It returns a hash-based id with a
 * BuildContext whose labels record the paths and the original model.
 */
package com.intellij.docker.agent.devcontainers.buildStrategy

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.devcontainers.DevcontainerBuildConfig
import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel
import com.intellij.docker.agent.devcontainers.execute
import com.intellij.docker.agent.settings.DockerMount
import com.intellij.docker.agent.util.MD5
import com.intellij.docker.agent.util.getSystemIndependentPathString
import com.intellij.docker.agent.util.nullize
import com.intellij.docker.agent.util.toJson
import com.intellij.docker.agent.devcontainers.specifyWorkspaceFolderIfNull
import com.intellij.docker.agent.devcontainers.specifyWorkspaceMountIfNull
import kotlin.io.path.Path
import kotlin.io.path.name
import kotlin.io.path.readText

class BuildDevcontainerFromLocalDataWithMountSources(
    private val agent: DockerAgent,
    val localBuildData: LocalBuildData,
    defaultRemoteDir: String,
) : DevcontainerBuildStrategy(agent, defaultRemoteDir) {

  /**
   * Builds the initial context from the local devcontainer.json, bind-mounting the local sources directory
   * into the container as the workspace.
   */
  override suspend fun provideInitialBuildContext(): Pair<String, BuildContext> {
    // Precondition: this strategy applies only when the local build data asks for mounting;
    // otherwise check throws IllegalStateException before any file is read.
    check(localBuildData.mount)

    val modelFile = localBuildData.modelFile
    val mount = localBuildData.sourcesDir

    val devcontainerModel = DevcontainerJsonModel.fromString(modelFile.readText())
    val initialDevcontainerModel = devcontainerModel
    // The id hashes the model file's path, not its contents, so editing devcontainer.json keeps
    // the same id; the same id is also the image name given to the normalizer.
    val id = MD5.getHash(modelFile.toString())
    val projectName = devcontainerModel.name.nullize() ?: mount.name

    val devcontainerJsonModel = devcontainerModel.copy(
      name = projectName
    )

    // Without an explicit workspaceFolder, the sources directory's name goes under the default
    // remote dir, e.g. "/workspaces" and sources dir ".../myproj" give "/workspaces/myproj".
    val workspaceFolder = devcontainerJsonModel.workspaceFolder.nullize() ?: "$defaultRemoteDir/${mount.name}"
    val workspaceMount = DockerMount(
      source = mount.toAbsolutePath().getSystemIndependentPathString(),
      target = workspaceFolder,
      type = "bind"
    )

    val devcontainerModelNormalizer = DevcontainerJsonModel.ModelNormalizer(
      imageName = id,
      remoteEnv = agent.cliFacade.fetchHostEnvs(),
      workspaceDir = workspaceMount.source?.let { Path(it) },
      workspaceTarget = workspaceMount.target,
    )

    var normalizedModel = devcontainerModelNormalizer.normalizeModel(devcontainerJsonModel)
    normalizedModel = normalizedModel.specifyWorkspaceMountIfNull(workspaceMount)
    // This must follow the line above, which guarantees workspaceMount is non-null; the folder
    // then defaults to that mount's target, so a model-defined mount wins over the computed one.
    normalizedModel = normalizedModel.specifyWorkspaceFolderIfNull(normalizedModel.workspaceMount!!.target)

    // if the devcontainer.json specifies the initialize command, then it should be executed here
    normalizedModel.initializeCommand?.execute(agent, mount.toString())

    // The labels take the final, normalized workspace path and mount source, but the initial model
    // exactly as read from disk, before renaming or normalization.
    return id to BuildContext(
      sourcesPath = localBuildData.sourcesDir,
      workingDir = modelFile.parent,
      config = DevcontainerBuildConfig(
        devcontainerJsonModel = normalizedModel,
        labels = mapOf(
          "com.intellij.devcontainer.workspace.path" to normalizedModel.workspaceFolder!!,
          "com.intellij.devcontainer.sources.path" to normalizedModel.workspaceMount?.source!!,
          "com.intellij.devcontainer.local.source" to localBuildData.toJson(),
          "com.intellij.devcontainer.initial.model" to initialDevcontainerModel.toJson(),
          "com.intellij.devcontainer.json.path" to localBuildData.resolveRemoteModelPath(normalizedModel.workspaceFolder!!)
        )
      )
    )
  }
}
