package com.intellij.docker.compose.cli

import com.intellij.docker.agent.cli.model.CliParserBase
import com.intellij.docker.agent.util.ParametersListParser
import org.apache.commons.cli.Option
import org.apache.commons.cli.ParseException

/**
 * The short name wins when present, e.g. `-f` rather than `--file`.
 */
internal fun Option.toCommandLineFlag(): String {
  return if (opt != null) {
    "-$opt"
  } else {
    "--${longOpt}"
  }
}


private fun trySplitCliOptions(optionsLine: String): DockerComposeCliCmd {
  return DockerComposeCliParser().parse(ParametersListParser.parseToArray(optionsLine))
}

/**
 * Split all the options to the separate elements in the list.
 * If the line can't be parsed, it is returned as the only element.
 */
fun splitCliOptions(optionsLine: String): List<String> {
  // Only these two exception types fall back to the raw line; any other failure propagates to the
  // caller.
  return try {
    trySplitCliOptions(optionsLine).groupByOptions()
  } catch (ex: ParseException) {
    listOf(optionsLine)
  } catch (ex: CliParserBase.IllegalOptionException) {
    listOf(optionsLine)
  }
}
