/*
 * Turns parsed compose subcommands back into command-line text or token lists. A visitor picks
 * each subcommand's positional arguments. Options are pairs of a name and an optional value.
 */
@file:JvmName("DockerComposeCliCommands")

package com.intellij.docker.compose.cli

fun DockerComposeCliSubCmd.getSubcommandLineString(): String {
  // For example, command up with option (-d, null) and services web and db gives "up -d web db".
  return (listOf(command) + options.map { it.toCommandLineArgument() } + getArguments()).joinToString(" ")
}

/**
 * Only up contributes positional arguments, namely its service list; run and exec give none.
 */
private fun DockerComposeCliSubCmd.getArguments(): List<String> = this.accept(object : DockerComposeCliSubCmd.Visitor<List<String>> {
  override fun visit(upCmd: DockerComposeUpCmd): List<String> {
    return upCmd.serviceList
  }

  override fun visit(runCmd: DockerComposeRunCmd): List<String> {
    return emptyList()
  }

  override fun visit(execCmd: DockerComposeExecCmd): List<String> {
    return emptyList()
  }
})

/**
 * Unlike the string form, a value stays a token separate from its option name.
 */
fun DockerComposeCliSubCmd.getSubcommandLineOptions(): List<String> {
  return this.options.flatMap {
    if (it.second != null) {
      listOf(it.first, it.second!!)
    } else {
      listOf(it.first)
    }
  }
}

private fun Pair<String, String?>.toCommandLineArgument(): String {
  return if (second != null) {
    "$first ${second}"
  } else {
    first
  }
}


/**
 * Gives one "-f path" entry per file, then the command, one entry per option and a final entry of
 * joined arguments, which is empty when there are none.
 */
fun DockerComposeCliCmd.groupByOptions(): List<String> {
  return mutableListOf<String>().apply {
    files.forEach {
      add("-f $it")
    }
    subCmd?.let {
      add(it.command)
      it.options.forEach { option ->
        add(option.toCommandLineArgument())
      }
      add(it.getArguments().joinToString(" "))
    }
  }
}
