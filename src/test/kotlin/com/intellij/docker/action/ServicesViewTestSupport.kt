package com.intellij.docker.action

import com.intellij.docker.runHost
import java.util.concurrent.TimeUnit

/** Runs the docker CLI against the local engine and returns what it printed (its error output too). */
internal fun docker(vararg args: String): String {
  val process = ProcessBuilder(listOf("docker") + args).redirectErrorStream(true).start()
  val text = process.inputStream.bufferedReader().readText()
  check(process.waitFor(120, TimeUnit.SECONDS)) { "docker ${args.joinToString(" ")} did not end" }
  return text.trim()
}

/** A name prefix of this run, for the engine objects a test creates. */
internal fun uniquePrefix(kind: String): String = "j11t-$kind-${System.nanoTime().toString(36).takeLast(6)}"

/** The example host connected to the local engine as `local`, then COMMANDS; returns what it printed. */
internal fun onLocal(vararg commands: String): String =
  runHost("add-connection", "local", "unix:///var/run/docker.sock", "connect", "local", *commands).text

/** The part of the host's output from the line that starts with [from] on. */
internal fun String.after(from: String): String = substring(indexOf(from).takeIf { it >= 0 } ?: error("no '$from' in:\n$this"))
