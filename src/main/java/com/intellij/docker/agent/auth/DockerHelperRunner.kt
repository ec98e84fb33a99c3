/*
 * Runs a credential helper executable through the docker CLI facade and returns the first line of
 * its standard output. Any input text is written to a temporary file, and that file is passed to
 * the process. The file is cached by its contents and reused for the same input while it still
 * exists.
 */
package com.intellij.docker.agent.auth

import com.intellij.docker.agent.cli.DockerCliFacade
import java.io.File
import java.io.IOException
import java.nio.file.Path
import java.util.Collections

/**
 * Runs docker credential helpers; optional input is passed through a cached temporary file.
 */
class DockerHelperRunner(private val cliFacade: DockerCliFacade) {
  private val cachedInputFiles = mutableMapOf<String, File>()

  @Throws(IOException::class)
  internal suspend fun executeCredentialsHelper(dockerCredsExecutable: String, args: List<String>, input: String? = null): String {
    val inputFile = input?.let { getInputFile(it).toPath() }
    val result = cliFacade
      .general(dockerCredsExecutable)
      .execAsyncWithResult(args, emptyMap(), inputFile = inputFile).await()
    // A non-zero exit raises an IOException carrying the stderr lines joined by spaces. A zero
    // exit with no output raises one too.
    if (result.exitCode != 0) {
      throw IOException("Helper process exited with non zero exit code: ${result.exitCode}. Error: ${result.stdErr.joinToString(separator = " ")}")
    } else {
      return result.stdOut.firstOrNull()
        ?: throw IOException("Helper process has not produced any output: `$dockerCredsExecutable $args`")
    }
  }

  @Throws(IOException::class)
  private fun getInputFile(contents: String): File {
    // If a cached file has been deleted since it was written, a new one is written and cached in
    // its place.
    val existing = cachedInputFiles[contents]?.takeIf { it.exists() }
    if (existing != null) {
      return existing
    }
    val newInputFile = prepareInputFile(contents)
    cachedInputFiles[contents] = newInputFile
    return newInputFile
  }

  companion object {

    @Throws(IOException::class)
    private fun prepareInputFile(contents: String): File {
      val file = prepareTempPath("in").toFile()
      // Writing a one-element collection writes the contents as a single line followed by the
      // platform line separator.
      java.nio.file.Files.write(file.toPath(), Collections.singleton(contents))
      // The file is removed only when the JVM exits normally.
      file.deleteOnExit()
      return file
    }

    @Throws(IOException::class)
    private fun prepareTempPath(suffix: String): Path {
      return java.nio.file.Files.createTempFile(DockerAuthProvider.Default::class.java.simpleName, suffix)
    }
  }
}
