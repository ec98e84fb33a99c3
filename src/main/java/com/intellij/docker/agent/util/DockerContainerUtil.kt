@file:JvmName("DockerContainerUtil")

package com.intellij.docker.agent.util

import com.intellij.docker.agent.DockerAgentContainer
import java.nio.file.Path
import kotlinx.coroutines.coroutineScope
import org.apache.commons.io.FilenameUtils

suspend fun DockerAgentContainer.copyRegularFileToContainer(file: Path, targetPath: String) {
  // Find the base directory where the file should be copied
  val targetBasename = FilenameUtils.getFullPath(targetPath)
  // Find the name of the file that should be copied
  val targetFilename = FilenameUtils.getName(targetPath)
  // The tar stream is opened inside a coroutine scope so any work it launches finishes or is
  // cancelled before this function returns, and use closes the stream even if the copy fails.
  coroutineScope {
    file.asTarInputStream(this, targetFilename!!).use {
      this@copyRegularFileToContainer.copyTarArchiveToContainer(inputStream = it, targetDirectoryPath = targetBasename!!)
    }
  }
}
