package com.intellij.clouds.docker.devcontainers.cli

import com.intellij.clouds.docker.devcontainers.cli.output.EventLogger
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.deleteRecursively
import kotlin.io.path.writeText

const val PREFIX = "tdevc"

data class Proc(val exit: Int, val out: String, val err: String)

fun proc(args: List<String>, dir: Path? = null, timeoutSeconds: Long = 240): Proc {
  val outFile = Files.createTempFile("$PREFIX-out", ".txt")
  val errFile = Files.createTempFile("$PREFIX-err", ".txt")
  try {
    val p = ProcessBuilder(args).apply { dir?.let { directory(it.toFile()) } }
      .redirectOutput(outFile.toFile()).redirectError(errFile.toFile()).start()
    if (!p.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
      p.destroyForcibly()
      error("$args timed out")
    }
    return Proc(p.exitValue(), Files.readString(outFile), Files.readString(errFile))
  }
  finally {
    Files.deleteIfExists(outFile)
    Files.deleteIfExists(errFile)
  }
}

/** Runs `docker ARGS` and returns its stdout, trimmed; fails on a non-zero exit unless [check] is off. */
fun docker(vararg args: String, check: Boolean = true): String {
  val r = proc(listOf("docker") + args)
  check(!check || r.exit == 0) { "docker ${args.joinToString(" ")} failed: ${r.err}" }
  return r.out.trim()
}

fun inspect(container: String, format: String) = docker("inspect", "-f", format, container)

/** The class path of this test JVM, for starting `devc` in a process of its own. */
val testClassPath: String = System.getProperty("surefire.test.class.path") ?: System.getProperty("java.class.path")

fun devc(vararg args: String): Proc =
  proc(listOf(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", testClassPath, Main::class.java.name) + args)

/**
 * One test's world: a scratch folder, a unique name, and everything created under that name is
 * removed on [close]: the dev containers labelled with it (and the images they ran, unless they
 * existed before), the listed images, networks and volumes.
 */
class Scratch : AutoCloseable {
  val name = "$PREFIX-${UUID.randomUUID().toString().take(8)}"
  val root: Path = Files.createTempDirectory("$PREFIX-")
  val dir: Path = root.resolve(name).also { Files.createDirectories(it) }
  val images = mutableListOf("jb-devcontainer-$name")
  val networks = mutableListOf<String>()
  val volumes = mutableListOf<String>()
  private val imagesBefore = docker("images", "-q", "--no-trunc").lines().toSet()

  fun file(relative: String, text: String): Path =
    dir.resolve(relative).also { Files.createDirectories(it.parent); it.writeText(text.trimIndent()) }

  @OptIn(ExperimentalPathApi::class)
  override fun close() {
    val containers = listOf("com.intellij.devcontainer.presentable.name", "com.docker.compose.project")
      .flatMap { docker("ps", "-aq", "--filter", "label=$it=$name").lines() }.filter { it.isNotBlank() }.distinct()
    val ranImages = containers.map { inspect(it, "{{.Image}}") }.filter { it !in imagesBefore }
    if (containers.isNotEmpty()) docker("rm", "-f", *containers.toTypedArray(), check = false)
    (ranImages + images).forEach { docker("rmi", it, check = false) }
    networks.forEach { docker("network", "rm", it, check = false) }
    volumes.forEach { docker("volume", "rm", "-f", it, check = false) }
    root.deleteRecursively()
  }
}

/** What a build reported through the [EventLogger]. */
class RecordingEventLogger : EventLogger {
  val terminal = StringBuffer()
  @Volatile var containerId: String? = null
  @Volatile var failure: Throwable? = null

  override fun onTerminalOutput(chunk: String) { terminal.append(chunk) }
  override fun onBuildSucceeded(containerId: String) { this.containerId = containerId }
  override fun onBuildFailed(exception: Throwable) { failure = exception }

  fun succeeded(): String = containerId ?: throw AssertionError("build failed: $terminal", failure)
}

fun build(source: String, config: String? = null): RecordingEventLogger =
  RecordingEventLogger().also { BuildDevcontainerCommand(source, config, it).run() }

/** Runs [block] with System.out captured and returns what it printed. */
fun captureStdout(block: () -> Unit): String {
  val saved = System.out
  val buffer = ByteArrayOutputStream()
  System.setOut(PrintStream(buffer, true, Charsets.UTF_8))
  try {
    block()
  }
  finally {
    System.setOut(saved)
  }
  return buffer.toString(Charsets.UTF_8)
}
