package com.intellij.docker.agent.cli

import com.fasterxml.jackson.annotation.JsonProperty
import com.intellij.docker.agent.util.Version
import com.intellij.docker.agent.util.mapJsonTo
import java.nio.file.Path

interface DockerCli : Cli {
  suspend fun contextsLs(): List<Context> {
    return run(arrayOf("context", "ls", "--format", "{{json .}}")) {
      // Each output line must be one JSON object, as requested by the "{{json .}}" format.
      it.map { line -> line.mapJsonTo(DockerCliContextsLsLambdaStubForInliningInlinedMapJsonToClosure0x1()) }
    }
  }

  suspend fun version(): Version {
    return run(arrayOf("version", "--format", "{{.Server.Version}}")) {
      // Output chunks are concatenated before trimming, so a version split across chunks still
      // parses; an unparsable value throws.
      val rawVersion = it.joinToString("").trim()
      Version.from(rawVersion) ?: throw IllegalStateException("Cannot get version from $rawVersion")
    }
  }

  suspend fun build(
    args: List<String>,
    envs: Map<String, String> = emptyMap(),
    handleError: (String) -> Unit = {},
    handleOutput: (String) -> Unit = {},
    handleTerminated: (Int) -> Unit = {},
    workDirectory: String? = null,
    inputFile: Path? = null,
    pty: Cli.PtyOptions? = null,
  ): AsyncCliProcess<ProcessResult> {
    val command = listOf("build") + args
    return execAsyncWithResult(command, envs, handleError, handleOutput, handleTerminated, workDirectory, inputFile, pty)
  }

  suspend fun rmi(imageIdOrTag: String) {
    run(arrayOf("rmi", imageIdOrTag)) {}
  }

  suspend fun history(imageId: String): Array<History> {
    return run(arrayOf("history", imageId, "--no-trunc", "--format={{json .}}")) { stdOut ->
      // one JSON object per line, joined into a JSON array
      val json = "[" + stdOut.joinToString("").lines().joinToString(",").removeSuffix(",") + "]"
      json.mapJsonTo(DockerCliHistoryLambdaInlinedMapJsonToClosure6x1())
    }
  }

  suspend fun login(
    registry: String = "",
    username: String,
    password: String,
  ) {
    // An empty registry is still passed as an argument, leaving the CLI to pick its default
    // registry.
    run(arrayOf("login", "-u=$username", "-p=$password", registry)) {}
  }

  suspend fun inspect(type: String, id: String, format: String? = null): String {
    // When format is null an empty-string argument is still passed to the CLI in its place; a
    // non-null format is wrapped in Go template braces, so "{{.State.Status}}" is built from
    // ".State.Status".
    return run(arrayOf(type, "inspect", format?.let { "--format={{$it}}" } ?: "", id)) {
      it.joinToString("")
    }
  }

  suspend fun pullImage(namespace: String,
                        repository: String,
                        tag: String? = null,
                        envs: Map<String, String> = emptyMap(),
                        handleError: (String) -> Unit = {},
                        handleOutput: (String) -> Unit = {},
                        handleTerminated: (Int) -> Unit = {},
                        workDirectory: String? = null,
                        inputFile: Path? = null,
                        pty: Cli.PtyOptions? = null): AsyncCliProcess<ProcessResult> {
    // Without a tag the reference has no ":tag" suffix and "-a" is appended, so every tag of the
    // repository is pulled; with tag "1.0" the reference is "namespace/repo:1.0".
    val command: MutableList<String> = mutableListOf("pull", "$namespace/$repository" + (if (tag == null) "" else ":$tag")).apply {
      if (tag == null) {
        add("-a")
      }
    }

    return execAsyncWithResult(command, envs, handleError, handleOutput, handleTerminated, workDirectory, inputFile, pty)
  }

  /**
   * Executes a command in a running container.
   * @param containerId The ID or name of the container.
   * @param command The command to execute in the container.
   * Note: Don't pass arguments with a space in the command, it should be separated.
   * @param envs The environment variables to set within the container.
   * @param user The user to execute the command as.
   * @param workDirectory The working directory inside the container where the command will be executed.
   * @return An AsyncCliProcess representing the one-time execution of the command.
   */
  suspend fun execInContainer(
    containerId: String,
    command: List<String>,
    envs: Map<String, String> = emptyMap(),
    user: String? = null,
    workDirectory: String? = null,
  ): AsyncCliProcess<Int> {
    val options = buildList {
      // "-i" keeps stdin attached to the exec'd command.
      add("-i")
      user?.let { addAll(listOf("-u", it)) }
      workDirectory?.let { addAll(listOf("-w", it)) }
    }

    // workDirectory is used both as the in-container "-w" option and as the local process working
    // directory.
    return execAsyncRaw(
      listOf("exec") + options + containerId + command,
      envs,
      workDirectory,
      null,
      null,
    ) { it }
  }

  data class Context(
    val Current: Boolean,
    val Description: String,
    @JsonProperty("DockerEndpoint") val dockerEndpoint: String,
    val KubernetesEndpoint: String?,
    val ContextType: String?,
    @JsonProperty("Name") val name: String,
    val StackOrchestrator: String?
  )

  data class History(
    @JsonProperty("Comment") val comment: String?,
    @JsonProperty("CreatedAt") val createdAt: String?,
    @JsonProperty("CreatedBy") val createdBy: String?,
    @JsonProperty("CreatedSince") val createdSince: String?,
    @JsonProperty("ID") val ID: String?,
    @JsonProperty("Size") val size: String?
  )
}
