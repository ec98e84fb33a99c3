/*
 * Parses a full compose argument array. The -f/--file option is handled first. The first remaining
 * positional argument then picks a subcommand parser, which receives the remaining arguments. Only
 * up, run and exec are recognized, and any other command raises ParseException. An array with no
 * command leaves subCmd null.
 */
package com.intellij.docker.compose.cli

import com.intellij.docker.agent.cli.model.CliParserBase
import org.apache.commons.cli.CommandLine
import org.apache.commons.cli.Option
import org.apache.commons.cli.Options
import org.apache.commons.cli.ParseException
import org.apache.commons.cli.PosixParser

class DockerComposeCliParser {

  fun parse(arguments: Array<String>): DockerComposeCliCmd {
    val result = DockerComposeCliCmd()
    val handlers = createAllHandlers()
    val options = Options().also { allOptions -> handlers.forEach { allOptions.addOption(it.option) } }
    // The true flag stops option parsing at the first non-option, so subcommand options such as -d
    // reach the subcommand parser untouched instead of failing here.
    val commands: CommandLine = PosixParser().parse(options, arguments, true)
    // Handlers run before any subcommand parser, so the files are already in result when that
    // parser receives it.
    handlers.forEach { it.handle(commands, result) }

    val command = commands.args.firstOrNull()
    command?.let {
      val argsWithCommand = commands.args.toMutableList()
      when (it) {
        "up" -> {
          DockerComposeUpCmdParser().also {
            // drop(1) removes the command name, so the subcommand parser sees only its own options
            // and arguments.
            result.subCmd = it.parse(result, argsWithCommand.drop(1).toTypedArray())
          }
        }
        "run" -> {
          DockerComposeRunCmdParser().also {
            result.subCmd = it.parse(result, argsWithCommand.drop(1).toTypedArray())
          }
        }
        "exec" -> {
          DockerComposeExecCmdParser().also {
            result.subCmd = it.parse(result, argsWithCommand.drop(1).toTypedArray())
          }
        }
        else -> {
          throw ParseException("Unknown Docker Compose command: `$command`")
        }
      }
    }

    return result
  }

  private fun createAllHandlers(): List<CliParserBase.OptionHandler<DockerComposeCliCmd>> {
    val fileOpt: Option = CliParserBase.builder13("f").longOpt("file").hasArg().build()
    return listOf(
      file(fileOpt))
  }

  /**
   * Values are appended to files, so several -f options add up in order.
   */
  private fun file(option: Option): CliParserBase.StringListHandler<DockerComposeCliCmd> {
    return CliParserBase.StringListHandler(option) { cmd, fileArray ->
      cmd.files.addAll(fileArray!!)
    }
  }

}
