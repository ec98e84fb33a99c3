package com.intellij.docker.compose.cli

import com.intellij.docker.agent.cli.model.CliParserBase
import org.apache.commons.cli.CommandLine
import org.apache.commons.cli.Option
import org.apache.commons.cli.Options
import org.apache.commons.cli.ParseException
import org.apache.commons.cli.PosixParser

/**
 * Parses the options of one compose subcommand. Known options are kept in the order given, each
 * under its short flag when it has one; an unknown option fails with a [ParseException].
 */
abstract class DockerComposeSubCmdParser<C : DockerComposeCliSubCmd> {
  protected abstract fun createCmd(): C

  /**
   * Options taking a value, as (short name or null, long name).
   */
  protected abstract val valueOptions: List<Pair<String?, String>>

  /**
   * Flags without a value, as (short name or null, long name).
   */
  protected abstract val flagOptions: List<Pair<String?, String>>

  /**
   * Handles the positional arguments left after the options.
   */
  protected abstract fun handleArguments(cmd: C, arguments: List<String>)

  fun parse(cliCmd: DockerComposeCliCmd, arguments: Array<String>): C {
    val options = Options()
    valueOptions.forEach { (opt, longOpt) -> options.addOption(CliParserBase.builder13(opt).longOpt(longOpt).hasArg().build()) }
    flagOptions.forEach { (opt, longOpt) -> options.addOption(CliParserBase.builder13(opt).longOpt(longOpt).build()) }
    val commandLine: CommandLine = PosixParser().parse(options, arguments, true)
    val cmd = createCmd()
    commandLine.options.forEach { option: Option ->
      cmd.addOption(option.toCommandLineFlag(), option.value)
    }
    handleArguments(cmd, commandLine.argList)
    cliCmd.subCmd = cmd
    return cmd
  }
}

class DockerComposeUpCmdParser : DockerComposeSubCmdParser<DockerComposeUpCmd>() {
  override fun createCmd(): DockerComposeUpCmd = DockerComposeUpCmd()

  override val valueOptions: List<Pair<String?, String>> = listOf(
    null to "exit-code-from", "t" to "timeout", null to "scale", null to "pull", null to "attach", null to "no-attach",
  )

  override val flagOptions: List<Pair<String?, String>> = listOf(
    "d" to "detach", null to "build", null to "no-build", null to "no-deps", null to "force-recreate",
    null to "always-recreate-deps", null to "no-recreate", null to "no-start", null to "remove-orphans",
    "V" to "renew-anon-volumes", null to "abort-on-container-exit", null to "attach-dependencies", null to "no-color",
    null to "quiet-pull", null to "wait", null to "no-log-prefix", null to "timestamps",
  )

  override fun handleArguments(cmd: DockerComposeUpCmd, arguments: List<String>) {
    cmd.serviceList.addAll(arguments)
  }
}

class DockerComposeRunCmdParser : DockerComposeSubCmdParser<DockerComposeRunCmd>() {
  override fun createCmd(): DockerComposeRunCmd = DockerComposeRunCmd()

  override val valueOptions: List<Pair<String?, String>> = listOf(
    null to "name", null to "entrypoint", "e" to "env", "l" to "label", "u" to "user", "p" to "publish",
    "v" to "volume", "w" to "workdir", null to "pull", null to "cap-add", null to "cap-drop",
  )

  override val flagOptions: List<Pair<String?, String>> = listOf(
    "d" to "detach", null to "no-deps", null to "rm", null to "service-ports", null to "use-aliases", "T" to "no-TTY",
    "i" to "interactive", null to "build", null to "quiet-pull", null to "remove-orphans",
  )

  /**
   * Only the options are kept; the service and command are set by the caller of the run.
   */
  override fun handleArguments(cmd: DockerComposeRunCmd, arguments: List<String>) {
    if (arguments.isNotEmpty()) throw ParseException("Unexpected arguments of `run`: $arguments")
  }
}

class DockerComposeExecCmdParser : DockerComposeSubCmdParser<DockerComposeExecCmd>() {
  override fun createCmd(): DockerComposeExecCmd = DockerComposeExecCmd()

  override val valueOptions: List<Pair<String?, String>> = listOf(
    "u" to "user", null to "index", "e" to "env", "w" to "workdir",
  )

  override val flagOptions: List<Pair<String?, String>> = listOf(
    "d" to "detach", null to "privileged", "T" to "no-TTY", "i" to "interactive",
  )

  /**
   * Only the options are kept; the service and command are set by the caller of the exec.
   */
  override fun handleArguments(cmd: DockerComposeExecCmd, arguments: List<String>) {
    if (arguments.isNotEmpty()) throw ParseException("Unexpected arguments of `exec`: $arguments")
  }
}
