/*
 * Copies files or directories out of a running container into a local root by running `docker cp`
 * through the runtime's CLI. A subclass supplies the container runtime, and download builds the
 * command, streams its output into the progress indicator and turns any recorded error into an
 * IOException. Directory requests copy straight into the local destination. Single paths go to a
 * temporary directory first and are then moved into place.
 */
package com.intellij.docker.remote.run.target

import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.remoteRunRuntime.RemoteDockerApplicationRuntime
import com.intellij.execution.target.TargetEnvironment
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.indicatorRunBlockingCancellable
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.util.PathUtil
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption

abstract class DockerDownloadVolumeBase(
  override val localRoot: Path,
  targetRoot: String,
) : DockerVolumeBase(targetRoot), TargetEnvironment.DownloadableVolume {

  @Throws(IOException::class)
  protected abstract fun getContainerToCopyFrom(): RemoteDockerApplicationRuntime

  @Throws(IOException::class)
  override fun download(relativePath: String, progressIndicator: ProgressIndicator) {
    val containerRuntime = getContainerToCopyFrom()
    val container = containerRuntime.containerId ?: throw IOException("Cannot find container id in the environment")
    // The container id must have at least 10 characters, or substring throws.
    val shortId = container.substring(0, 10)
    // For "." or "logs/", the source becomes "<target>/." so docker cp copies the directory's
    // contents into localDest. For "out/a.txt", it copies into a fresh temp directory instead.
    val (tempDestDir, containerSrc) = if (relativePath == "." || relativePath.endsWith('/')) {
      null to "${resolveTargetPath(relativePath)}/."
    }
    else {
      FileUtil.createTempDirectory("docker_download_volume", null, true) to resolveTargetPath(relativePath)
    }
    Files.createDirectories(localRoot)
    // Converts the separators so the relative path resolves correctly on the local file system.
    val localDest = localRoot.resolve(FileUtilRt.toSystemDependentName(relativePath)).toAbsolutePath()
    val args = mutableListOf<String>()
    args.add("cp")
    args.add("$shortId:$containerSrc")
    args.add((tempDestDir ?: localDest).toString())

    val fullCommand = "docker " + args.joinToString(" ")
    val message = DockerBundle.message("DockerDownloadVolume.progress.message.executing.command", fullCommand)
    progressIndicator.setText2(message)

    if (LOG.isDebugEnabled) {
      LOG.debug(message)
    }

    val errors = mutableListOf<String>()
    // Nonblank stderr lines and stdout lines that begin with "Error" are collected rather than
    // thrown, so the process can finish first. An ApiTaskException from starting the command is
    // wrapped as an IOException.
    val process = try {
      indicatorRunBlockingCancellable(progressIndicator) {
        val cli = containerRuntime.dockerRuntime?.cli() ?: throw IOException("Cannot create CLI communicator")
        cli.execAsync(
          args,
          handleError = { msg: String ->
            if (!msg.isBlank()) {
              if (LOG.isDebugEnabled) LOG.debug("\terror recorded: $msg")
              errors.add(msg)
            }
          },
          handleOutput = { line: String ->
            if (!line.isBlank()) {
              if (LOG.isDebugEnabled) LOG.debug("\toutput recorded: $line")
              if (line.startsWith("Error")) {
                errors.add(line)
              }
              // Lets a user cancellation abort the process while output is still arriving.
              progressIndicator.checkCanceled()
              progressIndicator.setText2(line)
            }
          }
        )
      }
    }
    catch (ex: ApiTaskException) {
      throw IOException(ex)
    }

    indicatorRunBlockingCancellable(progressIndicator) {
      process.await()
    }

    // Only the first recorded error is reported, and only after the process has ended.
    errors.firstOrNull()?.let { throw IOException(it) }

    if (LOG.isDebugEnabled) {
      LOG.debug("Completed: $message")
    }

    if (tempDestDir != null) {
      // docker cp created the item under the last name segment of the source, for example "a.txt".
      val copiedFileOrDir = File(tempDestDir, PathUtil.getFileName(containerSrc))
      if (copiedFileOrDir.isDirectory) {
        moveDirectory(copiedFileOrDir.toPath(), localDest)
      }
      else {
        localDest.toFile().parentFile?.let {
          if (!it.exists() && !it.mkdirs()) {
            throw IOException("Cannot create directory ${it.path}")
          }
        }
        // An existing file at the destination is overwritten.
        Files.move(copiedFileOrDir.toPath(), localDest, StandardCopyOption.REPLACE_EXISTING)
      }
    }
  }

  companion object {
    /**
     * Log messages use DockerDownloadVolume as their category, even for other subclasses.
     */
    private val LOG by lazy { Logger.getInstance(DockerDownloadVolume::class.java) }

    @Throws(IOException::class)
    private fun moveDirectory(dir: Path, target: Path) {
      Files.walkFileTree(dir, MovingFileVisitor(dir, target))
    }
  }
}
