/*
 * Reads a Docker Compose configuration by running the CLI's `config` command and passing its
 * output to the pure parser. doParseBean first asks the CLI for the declared profiles, then runs
 * `config` again with each of them enabled and parses the combined stdout. runDockerComposeConfig
 * builds the arguments, runs the process in the first compose file's folder, waits for it and
 * turns a nonzero exit into IOException.
 */
package com.intellij.docker.agent.compose.parser

import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration
import com.intellij.docker.agent.util.safeCatching
import java.io.IOException
import java.io.StringReader
import java.nio.file.Paths
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.slf4j.LoggerFactory

class ToolBasedDockerComposeConfigurationParser(private val cli: Cli) : DockerComposeConfigurationParser {

  companion object {
    private val LOG = LoggerFactory.getLogger(ToolBasedDockerComposeConfigurationParser::class.java)
  }

  private suspend fun runDockerComposeConfig(
    cli: Cli,
    files: List<String>,
    envFilePath: String?,
    argsForCompose: List<String> = emptyList(),
    argsForConfig: List<String> = emptyList()
  ): List<String> {
    val args = buildList {
      // Only DockerCli gets the `compose` subcommand; for any other Cli the arguments begin with
      // `--file`.
      if (cli is DockerCli) add("compose")
      files.forEach { addAll(listOf("--file", it)) }
      if (envFilePath != null) {
        add("--env-file")
        add(envFilePath)
      }
      addAll(argsForCompose)
      add("config")
      addAll(argsForConfig)
    }
    // An empty file list throws here, because parseBean only logs that case before going on.
    val cwd = Paths.get(files.first()).parent
    val result = try {
      cli.execAsyncWithResult(args, workDirectory = cwd.toString())
    } catch (e: ApiTaskException) {
      throw IOException(e)
    }
    // Waits at most 60000 ms for the process; past that, withTimeout throws.
    val processOutput = withTimeout(60.seconds.inWholeMilliseconds) { result.await() }
    if (processOutput.exitCode != 0) throw IOException("Process `${cli.exePath} ${args.joinToString(" ")}` failed ${processOutput.stdErr.joinToString("\n")}")
    // Output on stderr after a zero exit is only logged, so parsing still goes ahead.
    if (processOutput.stdErr.isNotEmpty())
      LOG.warn("""
            Process wrote something into stderr, may be precursor of a problem. ${processOutput.stdErr.joinToString("\n")}
          """.trimIndent())
    return  processOutput.stdOut
  }

  /**
   * Both overloads pass on to parseBean, with no env file or with the pair's second element.
   */
  override suspend fun parseBean(dockerComposeFilePaths: List<String>): DockerComposeConfiguration = parseBean(dockerComposeFilePaths, null)

  override suspend fun parseBean(dockerComposeAndEnvFilePaths: Pair<List<String>, String?>): DockerComposeConfiguration = parseBean(dockerComposeAndEnvFilePaths.first, dockerComposeAndEnvFilePaths.second)

  /**
   * Unlike parseBean, this does not log an empty file list.
   */
  override suspend fun parse(dockerComposeFilePaths: List<String>, envFilePath: String?): DockerComposeConfiguration = doParseBean(cli, dockerComposeFilePaths, envFilePath)

  suspend fun parseBean(dockerComposeFilePaths: List<String>, envFilePath: String?): DockerComposeConfiguration {
    if (dockerComposeFilePaths.isEmpty()) LOG.error("Got empty dockerComposeFilePatchs")
    return doParseBean(cli, dockerComposeFilePaths, envFilePath)
  }

  private suspend fun doParseBean(cli: Cli, dockerComposeFilePaths: List<String>, envFilePath: String?): DockerComposeConfiguration {
    // Enable every profile the compose files declare; fall back to none if listing them fails
    val profiles = safeCatching {
      // Blank lines are dropped; any failure leaves the profile list empty instead of aborting the
      // parse.
      runDockerComposeConfig(cli, dockerComposeFilePaths, envFilePath, argsForConfig = listOf("--profiles"))
        .joinToString("")
        .lines()
        .filter { it.isNotBlank() }
    }.getOrDefault(emptyList())

    // For example, profiles [dev, test] become `--profile dev --profile test`, placed before
    // `config`.
    val config = runDockerComposeConfig(cli, dockerComposeFilePaths, envFilePath, argsForCompose = profiles.flatMap { listOf("--profile", it) }).joinToString("")
    // The parser reads from a StringReader on the IO dispatcher.
    return withContext(Dispatchers.IO) {
      PureDockerComposeConfigurationParser().parseBean(StringReader(config))
    }
  }
}
