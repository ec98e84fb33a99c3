/*
 * Holds a parsed compose invocation: its -f files and an optional subcommand.
 */
package com.intellij.docker.compose.cli

data class DockerComposeCliCmd(
  val files: MutableList<String> = mutableListOf(),
  var subCmd: DockerComposeCliSubCmd? = null
)
