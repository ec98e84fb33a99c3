package com.intellij.docker.agent.image.layers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.getShortedId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import org.apache.commons.compress.archivers.tar.TarFile
import org.apache.commons.io.IOUtils
import java.io.FileOutputStream
import java.nio.file.Files
import java.util.concurrent.CancellationException

private const val OPENABLE_FILE_LIMIT = 20 * 1024 * 1024 // 20MB

suspend fun <T> DockerAgent.withTemporaryImageTarFile(image: DockerAgentImage, block: suspend (TarFile) -> T): T {
  val saveImageCmd = dockerClient.saveImageCmd(image.imageId)
  try {
    // The blocking save call runs interruptibly so cancellation can stop it; use closes the
    // returned stream on every exit path.
    return runInterruptible(Dispatchers.IO, saveImageCmd::exec).use { exec ->
      val temporaryImageTarFile = withContext(Dispatchers.IO) {
        Files.createTempFile(image.getShortedId(), ".image.tar")
      }
      try {
        withContext(Dispatchers.IO) {
          FileOutputStream(temporaryImageTarFile.toFile()).use {
            IOUtils.copyLarge(exec, it)
          }
        }
        // The tar is opened only after the copy completes, and block must finish with it before
        // the file is deleted.
        TarFile(temporaryImageTarFile).use {
          block(it)
        }
      } finally {
        // NonCancellable lets the temporary file be deleted even when the coroutine was cancelled,
        // so an aborted analysis never leaves the image tar behind.
        withContext(Dispatchers.IO + NonCancellable) {
          Files.deleteIfExists(temporaryImageTarFile)
        }
      }
    }
  } catch (e: CancellationException) {
    // release the pending save command before propagating cancellation
    withContext(NonCancellable) { saveImageCmd.close() }
    throw e
  }
}

suspend fun TarFile.getFileContent(file: String): String {
  // Throws NoSuchElementException when no entry name matches exactly; check rejects directories
  // and other non-file entries.
  val entry = entries.first { it.name == file }
  check(entry.isFile)
  val content = withContext(Dispatchers.IO) { getInputStream(entry).readAllBytes() }
  return content.toString(Charsets.UTF_8)
}
