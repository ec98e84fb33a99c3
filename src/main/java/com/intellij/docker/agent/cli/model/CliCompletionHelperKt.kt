/*
 * Checks whether the text contains the option as "-opt" or "--longOpt".
 */
@file:JvmName("CliCompletionHelperKt")

package com.intellij.docker.agent.cli.model

import org.apache.commons.cli.Option

internal fun Option.inText(text: String): Boolean {
  return opt?.let { text.contains("-$it") } ?: false || longOpt?.let { text.contains("--$it") } ?: false
}
