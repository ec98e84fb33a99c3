/*
 * Offers command-line option completions built from the validator's handlers, with descriptions
 * looked up in the model by long name. addCompletionVariants lexes the text up to the caret to
 * decide whether options fit there, then passes each candidate through addOption, which skips
 * non-list options already present.
 */
package com.intellij.docker.agent.cli.model

import org.apache.commons.cli.Option
import org.apache.commons.cli.Options

class CliCompletionHelper(private val validator: NormalizedCommandLine.CliValidator,
                          private val model: Map<String, DockerCliOption>) {
  /**
   * Returns the token ending exactly at the end of the text, e.g. "-p 80 --na" gives "--na";
   * trailing whitespace gives an empty prefix.
   */
  fun normalizePrefix(currentTextPrefix: String): String {
    val lexer = ParametersListLexer(currentTextPrefix)
    while (lexer.nextToken()) {
      if (lexer.tokenEnd == currentTextPrefix.length) {
        return lexer.currentToken
      }
    }
    return ""
  }

  /**
   * Shows the option's other spelling: typed "--name" for option n gives "(-n)", typed "-n" gives
   * "(--name)", followed by the model description if any.
   */
  fun createElementDescription(option: Option, text: String): String {
    val optionText = when {
      !text.isShortOpt() && option.opt != null -> "(-" + option.opt + ")"
      text.isShortOpt() && option.longOpt != null -> "(--" + option.longOpt + ")"
      else -> ""
    }
    val description = model[option.longOpt]?.description?.let {
      " ${model[option.longOpt]!!.description}"
    } ?: ""
    return optionText + description
  }

  /**
   * Tokens consumed as option arguments are skipped; a caret inside an option position offers long
   * or short options by prefix, while a caret inside an argument offers nothing.
   */
  suspend fun addCompletionVariants(text: String, offset: Int, prefix: String, processor: suspend (Option, String) -> Unit) {
    // Built at most once per call, only when needed.
    val parsed by lazy(LazyThreadSafetyMode.NONE) { Options().also { validator.handlers.forEach { handler -> it.addOption(handler.option) } } }

    if (text.isBlank()) {
      addAllOptions(text, parsed.options, processor)
      return
    }

    // number of upcoming tokens that are arguments of the preceding option
    var argCount = 0
    val lexer = ParametersListLexer(text)

    loop@ while (lexer.nextToken() && offset >= lexer.tokenStart) {
      if (offset <= lexer.tokenEnd) {
        if (argCount == 0) {
          if (prefix.startsWith("--")) {
            parsed.options.filter { option -> option.longOpt != null }.forEach { option ->
              addOption(text, option, "--" + option.longOpt, processor)
            }
            return
          }
          if (prefix.startsWith("-")) {
            parsed.options.filter { option -> option.opt != null }.forEach { option ->
              addOption(text, option, "-" + option.opt, processor)
            }
            return
          }
        }
        return
      }
      if (argCount > 0) {
        argCount--
        continue
      }
      val token = lexer.currentToken
      if (token.startsWith("-")) {
        val option = parsed.getOption(token)
        // Unknown tokens and options with optional arguments consume no following tokens.
        if (option != null && !option.hasOptionalArg()) {
          val optionArgCount = option.args
          if (optionArgCount == Option.UNINITIALIZED) {
            continue@loop
          }
          // Unlimited values make every later token an argument, so nothing is offered after it.
          if (optionArgCount == Option.UNLIMITED_VALUES) {
            argCount = Int.MAX_VALUE
            continue
          }
          argCount = optionArgCount
        }
      }
    }
    // The caret is where an option argument is still expected, so no option is suggested.
    if (argCount > 0) {
      return
    }
    addAllOptions(text, parsed.options, processor)
  }

  private suspend fun addAllOptions(fieldText: String, options: Collection<Option>, processor: suspend (Option, String) -> Unit) {
    for (option in options) {
      val text = when {
        option.opt != null -> "-" + option.opt
        option.opt == null && option.longOpt != null -> "--" + option.longOpt
        else -> null
      }
      if (text != null) {
        addOption(fieldText, option, text, processor)
      }
    }
  }

  private suspend fun addOption(fieldText: String, option: Option, elementText: String, processor: suspend (Option, String) -> Unit) {
    // Options from non-list handlers are offered only while neither spelling occurs in the text.
    if (isSingleton(option)) {
      if (!option.inText(fieldText)) processor(option, elementText)
    }
    else {
      processor(option, elementText)
    }
  }

  private fun isSingleton(option: Option): Boolean {
    return validator.handlers.asSequence().filter { it !is CliParserBase.ListHandler }.map { it.option }.any { it == option }
  }

  companion object {
    fun String.isShortOpt(): Boolean {
      return startsWith("-") && !startsWith("--")
    }
  }
}
