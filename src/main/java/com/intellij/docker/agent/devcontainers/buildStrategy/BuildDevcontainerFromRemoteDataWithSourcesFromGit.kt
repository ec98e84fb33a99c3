/*
 * Prepares a devcontainer build whose sources sit in a Docker volume instead of on local disk.
 * provideInitialBuildContext finds the sources volume and makes a local temp directory. Helper
 * containers that mount the volume at /projectName then copy devcontainer.json candidates out to
 * projectDir. If none exist and a template provider is set, a template is written locally and
 * copied into the volume instead. The chosen model gets its build context extracted and labels
 * added, its initializeCommand runs, and a BuildContext with a cleanup action is returned beside a
 * hash. tempDir, projectDir and sourcesVolume are set only by provideInitialBuildContext, so the
 * copy and helper-container methods depend on it having set them first.
 */
package com.intellij.docker.agent.devcontainers.buildStrategy

import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.agent.compose.beans.v2.DockerComposeConfigurationV2
import com.intellij.docker.agent.util.composeConfig
import java.nio.file.Path
import com.github.dockerjava.api.exception.NotFoundException
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentVolume
import com.intellij.docker.agent.asMount
import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel
import com.intellij.docker.agent.devcontainers.DevcontainerPaths
import com.intellij.docker.agent.devcontainers.appendLabels
import com.intellij.docker.agent.devcontainers.execute
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter
import com.intellij.docker.agent.terminal.pipe.executeWithTtyInfoIfPossible
import com.intellij.docker.agent.util.TarCompressionUtil
import com.intellij.docker.agent.util.toClientMount
import com.intellij.docker.agent.util.toJson
import com.intellij.docker.agent.util.toSystemIndependentName
import com.intellij.docker.agent.util.nullize
import com.intellij.docker.agent.util.getSystemIndependentPathString
import com.intellij.docker.agent.util.warn
import com.intellij.docker.agent.util.withTemporaryContainer
import java.nio.file.Paths
import kotlin.coroutines.coroutineContext
import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.isDirectory
import kotlin.io.path.isRegularFile
import kotlin.io.path.name
import kotlin.io.path.readText
import kotlin.io.path.walk
import kotlin.time.measureTime
import kotlin.time.measureTimedValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.future.await
import org.jetbrains.annotations.ApiStatus
import org.slf4j.LoggerFactory

/**
 * Uses --no-interpolate so env_file paths come back as written, not with variables substituted;
 * services without env files are dropped and the per-service lists flattened into one.
 */
internal suspend fun DockerCli.computeComposeEnvFiles(files: List<Path>): List<String> {
  return composeConfig(files = files.map { it.toString() },
                       additionalOptions = arrayOf("--no-interpolate")) // do not interpolate
    .services
    .entries.mapNotNull { (_, service) ->
      service?.envFile?.envFiles
    }.flatten()
    .map { it.path }
}

/**
 * Unlike the env-file variant, this runs compose config with interpolation on and collects each
 * service's build context.
 */
internal suspend fun DockerCli.computeComposeContexts(files: List<Path>): List<String> {
  return composeConfig(files = files.map { it.toString() }).buildContexts
}

// FIXME `build` key can be string for compose v1.
private val DockerComposeConfigurationV2.buildContexts: List<String>
  get() = services?.entries?.mapNotNull { (_, service) ->
    service.build?.context
  } ?: emptyList()

/**
 * Text before the last '/', or empty when there is none, e.g. ".devcontainer/devcontainer.json"
 * gives ".devcontainer"; copyFile falls back to projectDir in the empty case.
 */
internal val String.parentPath: String
  get() = substringBeforeLast("/", "")

/**
 * sourcesProvider and defaultRemoteDir go only to the superclass; helperContainerTag is passed to
 * withTemporaryContainer for every helper container.
 */
@ApiStatus.Experimental
class BuildDevcontainerFromRemoteDataWithSourcesFromGit(
  internal val agent: DockerAgent,
  sourcesProvider: BuildDevcontainerWithSourcesFromGit.GitRepoSourcesProvider,
  private val modelFileSelector: ModelFileSelector,
  gitData: DevcontainerBuildStrategy.GitData,
  private val templateProvider: DevcontainerBuildStrategy.TemplateProvider?,
  private val helperContainerTag: String,
  defaultRemoteDir: String,
) : BuildDevcontainerWithSourcesFromGit(agent, gitData, sourcesProvider, defaultRemoteDir) {

  // Called whenever the template fallback is not taken, so with no template provider it can
  // receive an empty list.
  interface ModelFileSelector {
    suspend fun select(files: List<ModelFile>): ModelFile
  }

  // remotePath is relative to the project root in the volume, localPath is the copy under
  // projectDir, and model is parsed from that copy.
  data class ModelFile(
    val remotePath: String,
    val localPath: Path,
    val model: DevcontainerJsonModel,
  )

  // Read by the cleanup action, so it must be set before that action runs.
  internal lateinit var tempDir: Path
  private lateinit var projectDir: Path

  internal lateinit var sourcesVolume: DockerAgentVolume

  // Used both as the folder under tempDir and as the mount point /projectName, so projectDir/x
  // mirrors /projectName/x in the helper container.
  internal val projectName: String = DevcontainerBuildStrategy.GitData.computeProjectName(gitData)

  override suspend fun provideInitialBuildContext(): Pair<String, DevcontainerBuildStrategy.BuildContext> {
    val volume = getSourcesVolume() ?: error("Cannot find volume with sources for build")
    sourcesVolume = volume

    // The temp directory is created on the IO dispatcher.
    tempDir = withContext(Dispatchers.IO, BuildDevcontainerFromRemoteDataWithSourcesFromGitProvideInitialBuildContextClosure2(this))
    projectDir = tempDir.resolve(projectName)

    DockerMessagesPrinter.getMessagesPrinter(coroutineContext)
      ?.printInfo(DockerAgentBundle.message("BuildDevcontainerWithGitModelExtractor.create.temp.dir", tempDir.toString()))

    val (modelFiles, time) = measureTimedValue {
      extractModelFilesFromVolume()
    }
    logger.info("Model files extraction time: $time")

    // The template fallback applies only when no model was extracted and a template provider
    // exists.
    val modelFile = if (modelFiles.isEmpty() && templateProvider != null) {
      val modelFileFromTemplate = templateProvider.createTemplateDirectories(projectDir.resolve(".devcontainer"))

      val templateWorkingDir = modelFileFromTemplate.parent!!
      // The check keeps the local folder name equal to the volume target ".devcontainer", so both
      // sides keep the same relative layout.
      check(templateWorkingDir.name == ".devcontainer")
      copyFileToVolume(templateWorkingDir, ".devcontainer")

      // Passing the absolute file path: e.g. projectDir/.devcontainer/devcontainer.json resolves
      // to ".devcontainer/devcontainer.json".
      ModelFile(
        resolveRemotePath(modelFileFromTemplate.toString(), modelFileFromTemplate),
        modelFileFromTemplate,
        DevcontainerJsonModel.fromString(modelFileFromTemplate.readText())
      )
    }
    else {
      val selectedModel = modelFileSelector.select(modelFiles)

      val time = measureTime {
        executeWithTtyInfoIfPossible(
          DockerAgentBundle.message("BuildDevcontainerFromRemoteDataWithSourcesFromGit.extracting.context.from.volume.progress"),
          block = BuildDevcontainerFromRemoteDataWithSourcesFromGitProvideInitialBuildContextContextExtractionTimeClosure1x1(this, selectedModel),
        )
      }

      logger.info("Context extraction time: $time")

      selectedModel
    }

    val modelFileRemotePath = modelFile.remotePath

    val config = gitAwareConfigPreparation(projectDir, modelFile.model, sourcesVolume)
    // The modelPath is pinned to the chosen file, and the same copy is hashed on return.
    val remoteSource = gitData.copy(modelPath = modelFileRemotePath).toJson()
    val workspacePath = Paths.get(config.devcontainerJsonModel.workspaceFolder!!)
    // E.g. workspaceFolder /workspaces/app with ".devcontainer/devcontainer.json" gives
    // /workspaces/app/.devcontainer/devcontainer.json.
    val jsonPathInContainer = workspacePath.resolve(modelFileRemotePath)
    val configWithLabels = config.appendLabels(
      "com.intellij.devcontainer.remote.source" to remoteSource,
      "com.intellij.devcontainer.json.path" to jsonPathInContainer.getSystemIndependentPathString(),
    )

    val initializeCommand = modelFile.model.initializeCommand
    if (initializeCommand != null) {
      initializeCommand.execute(agent, projectDir.toString())
    }

    // The sources mount falls back to projectDir when computeSourcesMountPath returns null; the
    // last argument is the cleanup action.
    val context =
      DevcontainerBuildStrategy.BuildContext(
        DevcontainerPaths.computeSourcesMountPath(modelFile.localPath) ?: projectDir,
        modelFile.localPath.parent,
        configWithLabels,
        BuildDevcontainerFromRemoteDataWithSourcesFromGitProvideInitialBuildContextClosure4(this)
      )

    return hashFrom(gitData.copy(modelPath = modelFileRemotePath)) to context
  }

  // Each call starts a temporary container with sourcesVolume mounted at /projectName and runs
  // block inside it, so sourcesVolume must already be set.
  internal suspend fun <T> withHelperContainer(block: suspend DockerAgentContainer.() -> T): T {
    return agent.withTemporaryContainer(
      helperContainerTag,
      {
        withMounts(
          listOf(
            sourcesVolume
              .asMount("/$projectName")
              .toClientMount()
          )
        )
      },
      block
    )
  }

  @OptIn(ExperimentalPathApi::class)
  private suspend fun extractModelFilesFromVolume(): List<ModelFile> =
    withHelperContainer {
      val modelFile = gitData.modelPath
      // An explicit modelPath copies just that file, and a missing file yields an empty list.
      val pathsToCopy = if (modelFile != null) {
        listOfNotNull(
          copyFile(modelFile.toSystemIndependentName())
        )
      }
      else {
        // Without one, the .devcontainer folder must be a directory if present; .devcontainer.json
        // at the root is also tried.
        val devcontainerJsonPath = copyFile(".devcontainer")
        if (devcontainerJsonPath != null) {
          check(devcontainerJsonPath.isDirectory())
        }
        val devcontainerAdjacentPaths = listOfNotNull(copyFile(".devcontainer.json"))
        // Finds devcontainer.json at any depth, e.g. .devcontainer/python/devcontainer.json.
        val devDirJsonPaths = devcontainerJsonPath?.walk()?.filter { it.name == "devcontainer.json" }?.toList().orEmpty()
        devcontainerAdjacentPaths + devDirJsonPaths
      }

      pathsToCopy.mapNotNull {
        // A file that fails to read or parse is logged and skipped, so one broken candidate does
        // not abort the others.
        runCatching {
          ModelFile(
            resolveRemotePath(it.toString(), it),
            it,
            DevcontainerJsonModel.fromString(it.readText())
          )
        }
          .onFailure { logger.warn(it) }
          .getOrNull()
      }
    }

  internal suspend fun copyFileToVolume(localPath: Path, remotePath: String) {
    withHelperContainer(BuildDevcontainerFromRemoteDataWithSourcesFromGitCopyFileToVolumeClosure2(localPath, this, remotePath))
  }

  // Returns an existing local regular file without contacting the container; otherwise copies an
  // archive of /projectName/remotePath and untars it into the matching parent under projectDir.
  // Returns null when the container reports not found.
  internal suspend fun DockerAgentContainer.copyFile(remotePath: String): Path? = run {
    val modelFile = projectDir.resolve(remotePath).takeIf { it.isRegularFile() }
    if (modelFile != null) return@run modelFile

    try {
      // E.g. ".devcontainer/devcontainer.json" untars into projectDir/.devcontainer, while
      // ".devcontainer" has no parent and untars into projectDir.
      val modelFileParentDirectory =
        remotePath.toSystemIndependentName().parentPath
          .nullize()
          ?.let { projectDir.resolve(it) }
        ?: projectDir
      // Will throw 404 if the file is not found
      val archiveFromContainer = copyArchiveFromContainer("/$projectName/$remotePath").await()
      archiveFromContainer.use {
        val archiveContent = BuildDevcontainerFromRemoteDataWithSourcesFromGitCopyFileLambdaInlinedFilterClosure7x1(
          TarCompressionUtil.getTarEntries(archiveFromContainer!!)
        )
        TarCompressionUtil.untar(archiveContent, modelFileParentDirectory)
      }
      // The path is returned without checking that the untar created it.
      projectDir.resolve(remotePath)
    }
    catch (e: NotFoundException) {
      null
    }
  }

  // Returns path unchanged when it equals the model folder relative to projectDir. Otherwise it
  // resolves path against the model's folder, relativizes it to projectDir and normalizes it. E.g.
  // ".." beside .devcontainer/devcontainer.json normalizes to empty and becomes ".".
  internal fun resolveRemotePath(path: String, modelFile: Path): String {
    val remoteWorkingDirPath = projectDir.relativize(modelFile.parent)

    return if (remoteWorkingDirPath.getSystemIndependentPathString() == path) {
      path
    }
    else {
      val projectDirRelative = projectDir.relativize(modelFile.parent.resolve(path)).normalize()
      projectDirRelative.getSystemIndependentPathString().nullize() ?: "."
    }
  }

  internal suspend fun extractBuildContextFolderFromVolume(
    model: DevcontainerJsonModel,
    modelFile: Path,
  ) {
    withHelperContainer(BuildDevcontainerFromRemoteDataWithSourcesFromGitExtractBuildContextFolderFromVolumeClosure2(model, this, modelFile))
  }

  companion object {
    /**
     * Shared with the helper classes, which log their warnings through it.
     */
    internal val logger = LoggerFactory.getLogger(BuildDevcontainerFromRemoteDataWithSourcesFromGit::class.java)
  }
}
