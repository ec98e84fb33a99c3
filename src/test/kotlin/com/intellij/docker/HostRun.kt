package com.intellij.docker

import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/** What one run of the example host printed, and its exit code. */
class HostOutput(val exitCode: Int, val text: String)

/**
 * Runs the example host (host.ExampleHost) in its own JVM with this test's class path, as the README starts it:
 * `--project DIR` then the commands. Each run starts from a fresh IDE state.
 */
fun runHost(vararg commands: String, project: Path = Files.createTempDirectory("host-project"), timeoutSeconds: Long = 180): HostOutput =
  runHost(*commands, project = project, timeoutSeconds = timeoutSeconds) {}

/** The same, with [onLine] seeing each printed line as it comes (to act on the engine while the host runs). */
fun runHost(vararg commands: String, project: Path = Files.createTempDirectory("host-project"), timeoutSeconds: Long = 180,
            onLine: (String) -> Unit): HostOutput {
  val java = Path.of(System.getProperty("java.home"), "bin", "java").toString()
  val process = ProcessBuilder(listOf(java, "-cp", System.getProperty("java.class.path"), "host.ExampleHost",
                                      "--project", project.toString()) + commands)
    .redirectErrorStream(true)
    .start()
  val text = process.inputStream.bufferedReader().lineSequence().onEach(onLine).joinToString("") { it + "\n" }
  check(process.waitFor(timeoutSeconds, TimeUnit.SECONDS)) { "host did not end:\n$text" }
  return HostOutput(process.exitValue(), text)
}
