/*
 * Bundles an attach session: stdin to write to, stdout and stderr to read from, and a future that
 * completes on close.
 */
package com.intellij.docker.agent.remote

import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.CompletableFuture

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
data class DockerAttachResult(
  val stdin: OutputStream,
  val stdout: InputStream,
  val stderr: InputStream,
  val closePromise: CompletableFuture<Unit>,
)
