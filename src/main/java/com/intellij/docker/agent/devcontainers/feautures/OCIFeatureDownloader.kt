package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.devcontainers.model.DevcontainerFeature
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.util.json5Mapper
import com.intellij.docker.agent.util.readJsonTree
import java.nio.file.Path

/**
 * Method for downloading devcontainer features from `OCI` repositories.
 */
class OCIFeatureDownloader(
  resource: DevcontainerResource,
  workingDir: Path,
  proxy: DevcontainerDataExchangeProxy
) : DevcontainerResourceDownloader(resource, workingDir, proxy) {

  override suspend fun downloadAndExtract(): Path? {
    // Reset any auth header before downloading.
    proxy.setAuthHeader(null)

    // A missing manifest is an error, while a failed blob download below only yields null.
    val manifest = downloadManifest() ?: throw IllegalStateException(DockerAgentBundle.message("devcontainers.feature.can.not.get.manifest", resource.ref.id))
    val tarPath = downloadFeatureTar(resource, manifest) ?: return null

    return extractResource(resource, tarPath, proxy)
  }

  /**
   * Obtains the manifest section that contains a list of layers with digests for blobs composing the image.
   *
   * Then downloads if properly authenticated (otherwise returns null).
   */
  private suspend fun downloadManifest(): DevcontainerFeature.Manifest? {
    proxy.printer.printInfo(DockerAgentBundle.message("devcontainer.features.downloading.manifest", resource.ref.id))

    val manifestUrl = "https://${resource.ref.registry}/v2/${resource.ref.namespace}/${resource.ref.id}/manifests/${resource.ref.tag}"

    // "accept" header with the OCI image manifest media type.
    val result = downloadEnsureAuth(manifestUrl, "application/vnd.oci.image.manifest.v1+json") ?: return null
    return parseManifest(result.toString(Charsets.UTF_8))
  }

  /**
   * Downloads the data; if the first request fails, authenticates and retries once.
   */
  private suspend fun downloadEnsureAuth(sourceUrl: String, contentType: String): ByteArray? {
    // First we try to get the data, if it fails we will try to authenticate and retry.
    val getResult = runCatching {
      proxy.httpGetBin(sourceUrl, proxy.withDefaultHeaders(mapOf("accept" to contentType)))
    }
    // On success the body is returned without touching authentication at all.
    if (getResult.isSuccess) return getResult.getOrNull()

    // We didn't get the data, check if we can authenticate right away.
    val responseHeader = proxy.headersFromThrowable(getResult.exceptionOrNull()) ?: return null

    // Header lookup is tried with the exact name and then the lowercase name, since the header map
    // may be keyed either way.
    val auth = responseHeader["WWW-Authenticate"] ?: responseHeader["WWW-Authenticate".lowercase()] ?: run {
      proxy.printer.printError(DockerAgentBundle.message("devcontainer.features.server.did.not.provide.authentication.method"))
      return null
    }
    val authData = parseAuthData(auth) ?: return null

    // Only the Bearer method is supported: it returns a token that is then added to headers.
    val authToken = when (authData.method) {
      "Bearer" -> BearerAuthInfo.parse(authData.params)?.let { authReq ->
        val url = "${authReq.realm}?service=${authReq.service}&scope=${authReq.scope}"
        val tokenJsonData = proxy.httpGet(url, proxy.withDefaultHeaders())
        tokenJsonData?.let { extractToken(it) }?.let { "Bearer $it" }
      }
      else -> null
    } ?: run {
      proxy.printer.printError(DockerAgentBundle.message("devcontainer.features.unknown.authentication.method"))
      return null
    }

    // We only retry with authentication token otherwise fail.
    proxy.setAuthHeader(authToken)
    val retryResult = runCatching {
      proxy.httpGetBin(sourceUrl, proxy.withDefaultHeaders(mapOf("accept" to contentType)))
    }
    if (retryResult.isFailure) {
      val message = retryResult.exceptionOrNull()?.message ?: ""
      proxy.printer.printError(DockerAgentBundle.message("devcontainer.features.cannot.retrieve.manifest", message))
      return null
    }

    return retryResult.getOrNull()
  }

  private fun extractToken(json: String): String? {
    val tree = json.readJsonTree()
    // Either "token" or "access_token" is accepted; "token" wins when both are present.
    val token = tree.get("token") ?: tree.get("access_token") ?: run {
      proxy.printer.printError(DockerAgentBundle.message("devcontainer.features.missing.token", json))
      return null
    }
    // Quotes are trimmed from both ends in case the token text itself is quoted.
    return token.textValue().trim('"')
  }

  private fun parseAuthData(auth: String): AuthInfo? {
    // The scheme ends at the first space, e.g. "Bearer realm=..." gives method "Bearer" and the
    // rest as params; a header with no space is rejected.
    val spacePos = auth.indexOf(' ')
    if (spacePos < 0) {
      proxy.printer.printError(DockerAgentBundle.message("devcontainer.features.missing.authentication.data"))
      return null
    }

    val method = auth.substring(0, spacePos)
    val params = auth.substring(spacePos + 1)

    return AuthInfo(method, params)
  }

  private data class AuthInfo(val method: String, val params: String)

  private data class BearerAuthInfo(val realm: String, val service: String, val scope: String) {
    companion object {
      fun parse(params: String): BearerAuthInfo? {
        var realm: String? = null
        var service: String? = null
        var scope: String? = null

        val items = params.split(",")
        for (item in items) {
          val data = item.trim()
          val pos = data.indexOf("=")
          // Any item without '=' rejects the whole challenge, so a quoted value containing a comma
          // (split above) makes parsing fail.
          if (pos < 0) return null

          val name = data.substring(0, pos)
          // Surrounding double quotes are stripped only when present on both ends.
          val value = data.substring(pos + 1, data.length).removeSurrounding("\"")

          when (name) {
            "realm" -> realm = value
            "service" -> service = value
            "scope" -> scope = value
          }
        }

        // The result is non-null only when all three of realm, service and scope were present;
        // names other than these are ignored, and a later duplicate overwrites an earlier one.
        return if (realm != null && service != null && scope != null) BearerAuthInfo(realm, service, scope) else null
      }
    }
  }

  private fun parseManifest(jsonData: String): DevcontainerFeature.Manifest {
    return json5Mapper.readValue(jsonData, OCIFeatureDownloaderParseManifestInlinedReadValueClosure())
  }

  /**
   * The layer.digest identifies the blob with the resource information, which is downloaded from the remote registry.
   */
  private suspend fun downloadFeatureTar(resource: DevcontainerResource, manifest: DevcontainerFeature.Manifest): Path? {
    // The first layer encapsulates the resource file; its digest identifies the blob to download.
    val digestId = manifest.layers[0].digest

    // We construct a request to obtain the blob data, using the same endpoints but referencing the layer digest.
    val blobUrl = "https://${resource.ref.registry}/v2/${resource.ref.namespace}/${resource.ref.id}/blobs/$digestId"

    // "accept" header is the media type of the layer.
    val mediaType = manifest.layers[0].mediaType

    // The download authenticates and retries if the first request fails.
    val blobData = downloadEnsureAuth(blobUrl, mediaType) ?: run {
      proxy.printer.printError(DockerAgentBundle.message("devcontainer.features.failed.to.download.tar.file.from.0", blobUrl))
      return null
    }
    // The blob is written with a ".tar" suffix so extraction treats it as a tar archive.
    return saveToTempFile(blobData, resource, ".tar")
  }
}
