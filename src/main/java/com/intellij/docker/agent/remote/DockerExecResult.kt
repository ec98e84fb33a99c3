/*
 * Bundles an exec's stdout and stderr streams with a future that yields its exit code.
 */
package com.intellij.docker.agent.remote

import java.io.InputStream
import java.util.concurrent.CompletableFuture

data class DockerExecResult(
  val stdout: InputStream,
  val stderr: InputStream,
  val exitCode: CompletableFuture<Int>,
)
