/*
 * Command-line entry point. It parses the options and chooses an output strategy from the --format
 * value. It then sets up logging from that strategy and runs the build command on the first
 * positional argument. A parse error, a missing source or an unknown format prints the usage text
 * to standard error and exits with status 64.
 */
package com.intellij.clouds.docker.devcontainers.cli

import com.intellij.clouds.docker.devcontainers.cli.logging.initializeLogging
import com.intellij.clouds.docker.devcontainers.cli.output.OutputStrategy
import com.intellij.clouds.docker.devcontainers.cli.output.json.JsonOutputStrategy
import com.intellij.clouds.docker.devcontainers.cli.output.text.TextOutputStrategy
import org.apache.commons.cli.DefaultParser
import org.apache.commons.cli.HelpFormatter
import org.apache.commons.cli.Option
import org.apache.commons.cli.Options
import org.apache.commons.cli.ParseException
import java.io.OutputStream
import java.io.PrintWriter
import kotlin.system.exitProcess

object Main {
  @JvmStatic
  @Suppress("RedundantRequireNotNullCall")
  fun main(args: Array<String>) {
    // Both options accept an omitted value. A bare --config yields null, which selects the default
    // file, and a bare --format falls back to text.
    val options = Options()
      .addOption(Option.builder()
                   .option(OPTION_CONFIG)
                   .longOpt(OPTION_CONFIG_LONG)
                   .hasArg(true)
                   .desc("Explicitly define path to a devcontainer.json. The path is either absolute or relative to the source argument.")
                   .optionalArg(true)
                   .build())
      .addOption(Option.builder()
                   .longOpt(OPTION_FORMAT_LONG)
                   .hasArg(true)
                   .desc("Set the output format. Supported output formats: ${OUTPUT_FORMAT_STRATEGIES.keys.joinToString()}.")
                   .optionalArg(true)
                   .build())

    val commandLineParser = DefaultParser()
    try {
      val commandLine = commandLineParser.parse(options, args)

      // The lambda throws ParseException before requireNotNull can build its own message, so a
      // missing source leads to the usage text.
      val source = requireNotNull(commandLine.args.firstOrNull()) { throw ParseException("Path to directory is missing") }
      val format = commandLine.getOptionValue(OPTION_FORMAT_LONG, OUTPUT_FORMAT_VALUE_TEXT)
      // An unlisted value such as "--format xml" finds no map entry and is treated as a usage
      // error.
      val outputStrategy = requireNotNull(OUTPUT_FORMAT_STRATEGIES[format]) { throw ParseException("Unsupported output format $format") }
      // Logging is configured before the command starts, so all of its log output goes through the
      // chosen format's logger factory.
      initializeLogging(outputStrategy.loggerFactory)
      BuildDevcontainerCommand(source, commandLine.getOptionValue(OPTION_CONFIG), outputStrategy.eventLogger).run()
    }
    catch (e: ParseException) {
      printUsages(options, System.err)
      exitProcess(EXIT_STATUS_USAGE_ERROR)
    }
  }

  private const val OPTION_CONFIG = "c"
  private const val OPTION_CONFIG_LONG = "config"
  private const val OPTION_FORMAT_LONG = "format"
  private const val OUTPUT_FORMAT_VALUE_JSON = "json"
  private const val OUTPUT_FORMAT_VALUE_TEXT = "text"

  /**
   * The keys also appear in the --format help text, so a new format added here is listed there as
   * well.
   */
  private val OUTPUT_FORMAT_STRATEGIES: Map<String, OutputStrategy> = mapOf(
    OUTPUT_FORMAT_VALUE_JSON to JsonOutputStrategy,
    OUTPUT_FORMAT_VALUE_TEXT to TextOutputStrategy,
  )

  /**
   * Matches the conventional sysexits usage-error code.
   */
  private const val EXIT_STATUS_USAGE_ERROR = 64

  private const val USAGE_SYNTAX_PREFIX = "Usage: "
  private const val USAGE_SYNTAX = "devc [OPTIONS] SOURCE"
  private const val USAGE_HEADER = """
Create Dev Container from local sources

Options:"""

  /**
   * The writer wraps the given stream, so the help text goes to whichever stream the caller
   * passes, here standard error.
   */
  private fun printUsages(options: Options, outputStream: OutputStream) {
    val helpFormatter = HelpFormatter.builder()
      .setPrintWriter(PrintWriter(outputStream))
      .get()
    helpFormatter.setSyntaxPrefix(USAGE_SYNTAX_PREFIX)
    helpFormatter.printHelp(USAGE_SYNTAX, USAGE_HEADER, options,  /* footer= */null)
  }
}
