package com.intellij.docker.agent.util

import com.intellij.docker.agent.cli.model.ParametersListLexer

/**
 * Splits a command-line string into parameters at whitespace outside double quotes; the quotes are dropped and an
 * escaped quote (\") stands for a literal one, e.g. `-e "A=b c" --rm` gives [-e, A=b c, --rm].
 */
object ParametersListParser {
  private val QUOTE_REGEX = Regex("""\\"|"""")

  fun parse(parameters: String): List<String> {
    val lexer = ParametersListLexer(parameters)
    return buildList {
      while (lexer.nextToken()) {
        add(lexer.currentToken.replace(QUOTE_REGEX) { if (it.value == "\"") "" else "\"" })
      }
    }
  }

  fun parseToArray(parameters: String): Array<String> = parse(parameters).toTypedArray()
}
