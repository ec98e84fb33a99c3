/*
 * Prepares the first build context for a dev container configured by a local devcontainer.json,
 * with sources supplied by a git repository volume instead of a bind mount. It gets the sources
 * volume from the git-aware base class and passes it into the shared config preparation. It adds
 * labels recording both the local and the git source, then runs any initialize command in the
 * local sources directory.
 */
package com.intellij.docker.agent.devcontainers.buildStrategy

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel
import com.intellij.docker.agent.devcontainers.appendLabels
import com.intellij.docker.agent.devcontainers.execute
import com.intellij.docker.agent.util.MD5
import com.intellij.docker.agent.util.toJson
import kotlin.io.path.readText

/**
 * Builds a container from a local devcontainer.json configuration,
 * with the project sources provided from a git repository volume.
 */
class BuildDevcontainerFromLocalDataWithSourcesFromGit(
    private val agent: DockerAgent,
    gitData: GitData,
    sourcesProvider: GitRepoSourcesProvider,
    val localBuildData: LocalBuildData,
    defaultRemoteDir: String
) : BuildDevcontainerWithSourcesFromGit(agent, gitData, sourcesProvider, defaultRemoteDir) {

  override suspend fun provideInitialBuildContext(): Pair<String, BuildContext> {
    val modelFile = localBuildData.modelFile
    val mount = localBuildData.sourcesDir
    val devcontainerModel = DevcontainerJsonModel.fromString(modelFile.readText())

    // The volume is obtained before preparing the config because the preparation step needs it as
    // its sources.
    val sourcesVolume = getSourcesVolume()

    var config = gitAwareConfigPreparation(
      rootBuildFolder = mount,
      from = devcontainerModel,
      sourcesVolume = sourcesVolume
    )

    config = config.appendLabels(
      "com.intellij.devcontainer.local.source" to localBuildData.toJson(),
      "com.intellij.devcontainer.remote.source" to gitData.toJson(),
      "com.intellij.devcontainer.json.path" to localBuildData.resolveRemoteModelPath(config.devcontainerJsonModel.workspaceFolder!!)
    )

    // if the devcontainer.json specifies the initialize command, then it should be executed here
    config.devcontainerJsonModel.initializeCommand?.execute(agent, mount.toString())

    // Same id scheme as the mount-based strategy: a hash of the model file path, so both
    // strategies yield the same id for the same devcontainer.json location.
    return MD5.getHash(modelFile.toString()) to BuildContext(
      sourcesPath = localBuildData.sourcesDir,
      workingDir = modelFile.parent,
      config = config
    )
  }
}
