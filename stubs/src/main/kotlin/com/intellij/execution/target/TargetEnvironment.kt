// Stand-in for the IDE platform's TargetEnvironment: a prepared run target with its volumes and port bindings that creates processes.
package com.intellij.execution.target

import com.intellij.execution.ExecutionException
import com.intellij.openapi.progress.ProgressIndicator
import java.io.IOException
import java.nio.file.Path

abstract class TargetEnvironment(open val request: TargetEnvironmentRequest) {
  data class UploadRoot @JvmOverloads constructor(
    val localRootPath: Path,
    val targetRootPath: TargetPath,
    val removeAtShutdown: Boolean = false,
  ) {
    var volumeData: Map<String, String> = emptyMap()
  }

  data class DownloadRoot(val localRootPath: Path?, val targetRootPath: TargetPath)

  data class TargetPortBinding(val local: Int?, val target: Int)

  data class LocalPortBinding(val local: Int, val target: Int?)

  sealed class TargetPath {
    data class Persistent(val absolutePath: String) : TargetPath()

    data class Temporary @JvmOverloads constructor(
      val hint: String? = null,
      val parentDirectory: String? = null,
      val prefix: String? = null,
    ) : TargetPath()
  }

  interface Volume {
    val localRoot: Path
    val targetRoot: String

    fun resolveTargetPath(relativePath: String): String
  }

  interface UploadableVolume : Volume {
    @Throws(IOException::class)
    fun upload(relativePath: String, targetProgressIndicator: TargetProgressIndicator)
  }

  interface DownloadableVolume : Volume {
    @Throws(IOException::class)
    fun download(relativePath: String, progressIndicator: ProgressIndicator)
  }

  open val uploadVolumes: Map<UploadRoot, UploadableVolume>
    get() = emptyMap()

  open val downloadVolumes: Map<DownloadRoot, DownloadableVolume>
    get() = emptyMap()

  open val targetPortBindings: Map<TargetPortBinding, ResolvedPortBinding>
    get() = emptyMap()

  open val localPortBindings: Map<LocalPortBinding, ResolvedPortBinding>
    get() = emptyMap()

  abstract val targetPlatform: TargetPlatform

  @Throws(ExecutionException::class)
  abstract fun createProcess(commandLine: TargetedCommandLine, indicator: ProgressIndicator): Process

  abstract fun shutdown()
}
