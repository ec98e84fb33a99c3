package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.i18n.DockerAgentBundle
import java.nio.file.Path

/**
 * Downloads a feature that is referenced by the https URL of its devcontainer-feature-ID.tgz and
 * unpacks it into the feature cache.
 */
class DirectTarballResourceDownloader(
  resource: DevcontainerResource,
  workingDir: Path,
  proxy: DevcontainerDataExchangeProxy,
) : DevcontainerResourceDownloader(resource, workingDir, proxy) {

  override suspend fun downloadAndExtract(): Path? {
    val ref = resource.ref
    val url = "https://${ref.namespace}/${DevcontainerResource.Ref.TARBALL_PREFIX}${ref.id}${DevcontainerResource.Ref.TARBALL_SUFFIX}"
    val content = runCatching { proxy.httpGetBin(url, proxy.withDefaultHeaders()) }.getOrNull() ?: run {
      proxy.printer.printError(DockerAgentBundle.message("devcontainer.features.failed.to.download.tar.file.from.0", url))
      return null
    }
    return extractResource(resource, saveToTempFile(content, resource, DevcontainerResource.Ref.TARBALL_SUFFIX), proxy)
  }
}
