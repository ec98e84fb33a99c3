/*
 * Base class for fetching a devcontainer feature. create chooses the concrete downloader from the
 * ref's source type, and callers then invoke downloadAndExtract. That method returns a path, or
 * null; what the null means is left to each subclass.
 */
package com.intellij.docker.agent.devcontainers.feautures

import java.nio.file.Path

abstract class DevcontainerResourceDownloader(
  protected val resource: DevcontainerResource,
  protected val workingDir: Path,
  protected val proxy: DevcontainerDataExchangeProxy
) {
  companion object {
    const val JSON_CONTENT_TYPE = "application/vnd.oci.image.manifest.v1+json"

    fun create(
      workingDir: Path,
      resource: DevcontainerResource,
      proxy: DevcontainerDataExchangeProxy
    ): DevcontainerResourceDownloader {
      // The when has no else branch, so adding a SourceType value stops this from compiling until
      // a downloader is mapped to it.
      return when (resource.ref.source) {
        DevcontainerResource.SourceType.OCIRegistry -> OCIFeatureDownloader(resource, workingDir, proxy)
        DevcontainerResource.SourceType.Local -> LocalFeatureDownloader(resource, workingDir, proxy)
        DevcontainerResource.SourceType.DirectTarball -> DirectTarballResourceDownloader(resource, workingDir, proxy)
      }
    }
  }

  abstract suspend fun downloadAndExtract(): Path?

}
