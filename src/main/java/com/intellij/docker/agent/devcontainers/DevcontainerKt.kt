/*
 * Reads a dev container's settings from labels on its Docker container, from a model JSON file in
 * the container or on the host, and from image metadata, and runs lifecycle scripts either through
 * the agent's CLI or through `docker exec` in the container. currentDynamicModel is the central
 * lookup: remoteUser, userEnvProbe, backendEnvs and shouldStopAfterShutdown all read from it.
 * executeIn collects env, user and probe, merges PATH, then hands a command builder to execute,
 * which runs commands one at a time. The config helpers read, decode and rewrite the file named by
 * the container's DEVCONTAINER_CONFIG_PATH variable.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.docker.agent.devcontainers.merge.mergeWithImageMetadata
import com.intellij.docker.agent.devcontainers.model.DevcontainerImageMetadataModel
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties
import com.intellij.docker.agent.readFileContent
import com.intellij.docker.agent.remote.execCommand
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.util.getEnvVars
import com.intellij.docker.agent.util.mapJsonTo
import com.intellij.docker.agent.util.safeCatching
import com.intellij.docker.agent.util.toSystemIndependentName
import io.ktor.util.logging.error
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.io.path.readText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.future.await
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * With shell set, all parts are joined by spaces into one string for sh -c, so ["npm", "install"]
 * becomes sh -c "npm install"; otherwise the parts are passed unchanged as separate arguments.
 */
private fun DevcontainerProperties.LifecycleScript.Command.toArgs(): List<String> {
  return if (shell) {
    listOf("sh", "-c", commands.joinToString(" "))
  } else {
    commands
  }
}

/**
 * Commands run strictly in list order; each gets its own coroutineScope, so the next one starts
 * only after the previous one and its children finish. The executor chooses the Cli and arguments
 * for each command. The pipe exists only when a messages printer is in the coroutine context;
 * otherwise it is null and the cursor calls are skipped.
 */
internal suspend fun DevcontainerProperties.LifecycleScript.execute(workingDirectory: String? = null, executor: suspend (DevcontainerProperties.LifecycleScript.Command) -> Pair<Cli, List<String>>): Unit = supervisorScope {
  val pipe = DockerMessagesPrinter.getMessagesPrinter(coroutineContext)?.let { DockerTerminalPipe.WithTty.asPipe(it) }
  try {
    pipe?.setShowCursor(true)
    for (command in commands) {
      coroutineScope(DevcontainerExecuteClosure2x1x1(executor, command, pipe, workingDirectory))
    }
  }
  finally {
    pipe?.setShowCursor(false)
  }
}

/**
 * The first argument names the executable passed to cliFacade.general and the rest are its
 * arguments; a non-shell command with an empty list makes first() throw NoSuchElementException.
 */
suspend fun DevcontainerProperties.LifecycleScript.execute(agent: DockerAgent, workingDirectory: String? = null) = execute(workingDirectory) {
  val args = it.toArgs()
  agent.cliFacade.general(args.first()) to args.drop(1)
}

/**
 * True only when the exit code is 0; a null exit code counts as false.
 */
suspend fun Devcontainer.has(command: String): Boolean {
  // the command name is passed as a positional parameter so the shell does not interpret it
  return agentContainer.execCommand("sh", "-c", "command -v \"\$1\"", "sh", command).exitCode.await()?.let { it == 0 } ?: false
}

/**
 * modelProvider is called three times, once each by backendEnvs, remoteUser and userEnvProbe. Each
 * command becomes docker exec -i --workdir <workspace or "/"> -e K=V ... <containerId> <args>,
 * with null envs treated as empty.
 */
suspend fun DevcontainerProperties.LifecycleScript.executeIn(container: Devcontainer, modelProvider: suspend (Devcontainer) -> DevcontainerJsonFileDynamicProperties? = Devcontainer::currentDynamicModel) {
  val backendEnvs = container.backendEnvs(modelProvider) ?: emptyMap()
  val remoteUser = container.remoteUser(modelProvider)
  val userEnvProbe = container.userEnvProbe(modelProvider)
  val pathEnv = container.mergePath(backendEnvs, remoteUser, userEnvProbe)
  execute(workingDirectory = null) { command ->
    val cli = container.agentContainer.agent.cliFacade.docker()
    cli to (listOf("exec", "-i","--workdir", container.workspacePath ?: "/") + pathEnv.flatMap { (key, value) -> listOf("-e", "$key=$value") }.toTypedArray() + container.containerId + command.toArgs())
  }
}

/**
 * Order: model path label in the container, then the local model file. A found model is merged
 * with the image's devcontainer.metadata label and normalized. Any failure in that step is logged
 * and falls through to the JSON in the model label. Null if nothing matches.
 */
suspend fun Devcontainer.currentDynamicModel(): DevcontainerJsonFileDynamicProperties? {
  val modelFromFile = agentContainer.containerLabels["com.intellij.devcontainer.json.path"]?.let { filePathInContainer ->
    val parsed = safeCatching { agentContainer.readFileContent(filePathInContainer) }.mapCatching { DevcontainerJsonModel.fromString(it) }
    // A read or parse failure is logged and yields null, so the elvis below goes on to the local
    // model file.
    parsed.exceptionOrNull()?.let { DevcontainerFromModelBuilder.logger.error(it) }
    parsed.getOrNull()
  } ?: localModelFilePath?.let { modelFile ->
    if (!Files.exists(modelFile)) {
      DevcontainerFromModelBuilder.logger.warn("Model file not found: $modelFile, container: $containerId. Fallback to properties from labels.")
      null
    }
    else {
      // Unlike the read from the container, exceptions from reading or parsing the local file are
      // not caught here and reach the caller.
      DevcontainerJsonModel.fromString(withContext(Dispatchers.IO) { modelFile.readText() })
    }
  }
  if (modelFromFile != null) {
    val props = safeCatching {
      val modelFromImage = agentContainer.info?.labels?.get("devcontainer.metadata")?.let { DevcontainerImageMetadataModel.fromString(it) }
      val mergedModel = modelFromImage?.let {
        // If merging returns null, the unmerged file model is used.
        DevcontainerBuildConfig(modelFromFile).mergeWithImageMetadata(it)?.devcontainerJsonModel
      } ?: modelFromFile
      // devcontainerId throws when its label is missing; inside safeCatching this leads to the
      // label fallback below.
      val id = devcontainerId
      val workspace = workspacePath
      val sources = sourcesPath
      val envs = withContext(Dispatchers.IO, DevcontainerCurrentDynamicModelPropertiesModelNormalizerClosure1x1(this@currentDynamicModel))
      val modelNormalizer = DevcontainerJsonModel.ModelNormalizer(id, envs, sources, workspace)
      modelNormalizer.normalizeModel(mergedModel).dynamicProperties
    }
    props.exceptionOrNull()?.let { DevcontainerFromModelBuilder.logger.warn("Fallback to properties from labels", it) }
    props.getOrNull()?.let { return it }
  }
  agentContainer.containerLabels["com.intellij.devcontainer.model"]?.let { DevcontainerJsonModel.fromString(it) }?.let {
    return it.dynamicProperties
  }
  return null
}

/**
 * The model's action wins over the shutdown action label. Stopping happens for stopCompose,
 * stopContainer, or when neither source gives an action. valueOf throws IllegalArgumentException
 * on unknown label text.
 */
suspend fun Devcontainer.shouldStopAfterShutdown(): Boolean {
  val action = currentDynamicModel()?.shutdownAction ?: agentContainer.containerLabels["com.intellij.devcontainer.shutdown.action"]?.let {
    DevcontainerProperties.ShutdownAction.valueOf(it)
  }
  return action == DevcontainerProperties.ShutdownAction.stopCompose ||
         action == DevcontainerProperties.ShutdownAction.stopContainer ||
         action == null
}

/**
 * Null at once without a backend port; otherwise it waits up to 10000 ms for the flow's first
 * element. A timeout yields null, but an element without hostPort throws instead.
 */
suspend fun Devcontainer.waitForHostPort(): Int? {
  val backendPort = this.backendPort ?: return null
  return withTimeoutOrNull(10000L) {
    flow(DevcontainerWaitForHostPortClosure2x1(this@waitForHostPort, backendPort)).first().hostPort
           ?: error("Cannot find exposed container port")
  }
}

val Devcontainer.workspacePath: String?
  get() = agentContainer.containerLabels["com.intellij.devcontainer.workspace.path"]?.let {
    it.toSystemIndependentName()
  }

val Devcontainer.sourcesPath: Path?
  get() = agentContainer.containerLabels["com.intellij.devcontainer.sources.path"]?.let {
    Paths.get(it)
  }

/**
 * The com.intellij label is read before IDEA_BACKEND_PORT; toInt throws NumberFormatException on
 * non-numeric text.
 */
val Devcontainer.backendPort: Int?
  get() = agentContainer.containerLabels["com.intellij.devcontainer.backend.port"]?.toInt()
          ?: agentContainer.containerLabels["IDEA_BACKEND_PORT"]?.toInt()

suspend fun Devcontainer.remoteUser(modelProvider: suspend (Devcontainer) -> DevcontainerJsonFileDynamicProperties? = Devcontainer::currentDynamicModel): String? {
  return modelProvider(this)?.remoteUser
}

suspend fun Devcontainer.userEnvProbe(modelProvider: suspend (Devcontainer) -> DevcontainerJsonFileDynamicProperties? = Devcontainer::currentDynamicModel): DevcontainerProperties.UserEnvProbe {
  // Falls back to loginInteractiveShell when there is no model or it sets no probe.
  return modelProvider(this)?.userEnvProbe ?: DevcontainerProperties.UserEnvProbe.loginInteractiveShell
}

/**
 * The model's remoteEnv wins over the JSON env label, and null means neither exists. Keys and
 * values are both expanded against the container's own environment.
 */
suspend fun Devcontainer.backendEnvs(modelProvider: suspend (Devcontainer) -> DevcontainerJsonFileDynamicProperties? = Devcontainer::currentDynamicModel): Map<String, String>? {
  val modelEnvs = modelProvider(this)?.remoteEnv
                  ?: agentContainer.containerLabels["com.intellij.devcontainer.backend.envs"]?.mapJsonTo<Map<String, String>>()
                  ?: return null

  val containerEnv = agentContainer.info?.getEnvVars()?.associate { it.name to it.value } ?: emptyMap()

  return modelEnvs.map { e ->
    normalizeRemoteEnv(e.key, containerEnv = containerEnv) to normalizeRemoteEnv(e.value, containerEnv)
  }.toMap()
}

/**
 * The local build data's model file takes precedence over the model file label.
 */
val Devcontainer.localModelFilePath: Path?
  get() = localBuildData?.modelFile ?:
          agentContainer.containerLabels["com.intellij.devcontainer.model.file"]?.let {
            Paths.get(it)
          }

/**
 * For example, url u, branch main and modelPath p give "u#main:p".
 */
val Devcontainer.createdFromPresentableText: String?
  get() = localModelFilePath?.toString() ?:
          gitData?.let { "${it.url}#${it.branch}:${it.modelPath}" }

val Devcontainer.localBuildData: DevcontainerBuildStrategy.LocalBuildData?
  get() = agentContainer.containerLabels["com.intellij.devcontainer.local.source"]?.mapJsonTo<DevcontainerBuildStrategy.LocalBuildData>()

val Devcontainer.gitData: DevcontainerBuildStrategy.GitData?
  get() = agentContainer.containerLabels["com.intellij.devcontainer.remote.source"]?.mapJsonTo<DevcontainerBuildStrategy.GitData>()

val Devcontainer.devcontainerId: String
  get() = agentContainer.containerLabels["com.intellij.devcontainer.id"] ?: error("Cannot file devcontainer id label.")

/**
 * Null when container info or the variable is missing; with duplicate names, associate keeps the
 * last value.
 */
internal val DockerAgentContainer.devcontainerConfigPath: String?
  get() = info?.getEnvVars()?.associate { it.name to it.value }?.get("DEVCONTAINER_CONFIG_PATH")
suspend fun Devcontainer.readConfig(): Devcontainer.Config {
  val configPath = agentContainer.devcontainerConfigPath ?: error("Cannot find devcontainer config file path")
  val configAsString = agentContainer.readFileContent(configPath)
  return Devcontainer.Config.decodeFromString(configAsString)
}
suspend fun Devcontainer.getConnectionParams(): Map<String, String>? {
  val config = readConfig()
  return config.connectionParams
}
/**
 * Read, modify, then write: the whole file is re-encoded and copied back to the same path.
 * readConfig fails first if the path variable is absent.
 */
suspend fun Devcontainer.modifyConfigFile(modify: (Devcontainer.Config) -> Devcontainer.Config) {
  agentContainer.copyContentToContainer(Devcontainer.Config.encodeToString(modify(readConfig())).toByteArray(), agentContainer.devcontainerConfigPath!!)
}

val Devcontainer.presentableName: String?
  get() = agentContainer.containerLabels["com.intellij.devcontainer.presentable.name"]

/**
 * Expands ${containerEnv:NAME} and ${containerEnv:NAME:default}. With HOME=/root,
 * "${containerEnv:HOME}/bin" becomes "/root/bin"; "${containerEnv:X:/opt}" with X unset gives
 * "/opt". An unset name without default stays literal. "${containerEnv:X:}" does not match at all,
 * because the default needs at least one character.
 */
private fun normalizeRemoteEnv(input: String, containerEnv: Map<String, String>): String {
  val regex = Regex("""\$\{containerEnv:(\w+)(?::([^}]+))?}""")
  return regex.replace(input) { matchResult ->
    val variableName = matchResult.groupValues[1]
    // An empty string when the optional default group did not match.
    val defaultValue = matchResult.groupValues[2]

    containerEnv[variableName] ?: defaultValue.takeIf { it.isNotEmpty() } ?: matchResult.value
  }
}
