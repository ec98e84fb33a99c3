package com.intellij.docker.compose.cli

/**
 * One parsed compose subcommand: its name and its options in the order given, each as a flag and
 * an optional value (e.g. `"-p" to "80:80"`, `"--rm" to null`).
 */
sealed class DockerComposeCliSubCmd(val command: String) {
  val options: MutableList<Pair<String, String?>> = mutableListOf()

  fun addOption(flag: String, value: String? = null) {
    options.add(flag to value)
  }

  abstract fun <T> accept(visitor: Visitor<T>): T

  interface Visitor<T> {
    fun visit(upCmd: DockerComposeUpCmd): T
    fun visit(runCmd: DockerComposeRunCmd): T
    fun visit(execCmd: DockerComposeExecCmd): T
  }
}

/**
 * `up` with the services given as positional arguments.
 */
class DockerComposeUpCmd : DockerComposeCliSubCmd("up") {
  val serviceList: MutableList<String> = mutableListOf()

  override fun <T> accept(visitor: Visitor<T>): T = visitor.visit(this)
}

class DockerComposeRunCmd : DockerComposeCliSubCmd("run") {
  override fun <T> accept(visitor: Visitor<T>): T = visitor.visit(this)
}

class DockerComposeExecCmd : DockerComposeCliSubCmd("exec") {
  override fun <T> accept(visitor: Visitor<T>): T = visitor.visit(this)
}
