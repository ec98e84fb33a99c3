/*
 * Models a devcontainer feature reference and turns one reference string into registry, namespace,
 * id and tag. The string constructor first passes the text through migrateId, then through
 * extractRef, and hands the resulting Ref to a private copy constructor. The registry field also
 * acts as a marker: the values "tarball" and "local" select the direct-tarball and local source
 * types, and any other value means an OCI registry. Both toString and the ordering of refs are
 * built from dependencyId plus the tag.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.intellij.docker.agent.devcontainers.model.DevcontainerFeature
import com.intellij.docker.agent.i18n.DockerAgentBundle
import java.net.URI
import java.net.URL

/**
 * Pairs a parsed reference with an optional cache location; a resource built by fromId has no
 * cachePath.
 */
class DevcontainerResource(val ref: Ref, val cachePath: String? = null) {

  companion object {

    fun fromFeature(feature: DevcontainerFeature): DevcontainerResource {
      return DevcontainerResource(feature.ref, feature.cachePath)
    }

    fun fromId(id: String): DevcontainerResource {
      return DevcontainerResource(Ref(id))
    }
  }

  data class Ref(val registry: String, val namespace: String, val id: String, val tag: String) : Comparable<Ref> {

    /**
     * A secondary constructor must delegate with a single this(...) call, so the string
     * constructor parses first and then copies the parsed fields through here.
     */
    private constructor(ref: Ref) : this(ref.registry, ref.namespace, ref.id, ref.tag)

    @JsonCreator
    constructor(text: String) : this(extractRef(migrateId(text)))

    companion object {
      private const val HTTPS_PREFIX = "https://"
      private const val DIRECT_TARBALL = "tarball"
      const val LOCAL_DIR: String = "local"
      const val TARBALL_SUFFIX: String = ".tgz"
      const val TARBALL_PREFIX: String = "devcontainer-feature-"
      private val VALID_FEATURE_ID_REGEX = Regex("^[a-zA-Z0-9_-]*$")
      private const val DEFAULT_TAG = "latest"

      // Parses a direct tarball URL, a local relative path or a registry reference "registry/namespace/id[:tag]"
      internal fun extractRef(id: String): Ref {
        if (id.startsWith(HTTPS_PREFIX)) {
          val rawUri = URL(id).toURI()
          val uri = rawUri.normalize()
          val path = uri.path

          // If normalize() changes the URI, the path held "." or ".." segments. The extra
          // contains("..") check rejects a ".." that normalize() leaves in place.
          if (uri == rawUri && !uri.path.contains("..")) {
            val tarSuffixInd = path.lastIndexOf(TARBALL_SUFFIX)
            if (tarSuffixInd >= 0) {
              val filePrefixInd = path.lastIndexOf(TARBALL_PREFIX)
              if (filePrefixInd >= 0) {
                if (filePrefixInd > tarSuffixInd)
                  error("Unrecognized directly referenced feature format $id")

                val authority = uri.authority
                val namespace = authority + path.substring(0, filePrefixInd - 1)
                val shortId = path.substring(filePrefixInd + TARBALL_PREFIX.length, tarSuffixInd)

                if (!VALID_FEATURE_ID_REGEX.matches(shortId)) {
                  error("Invalid feature ID, may contain only alphanumeric, underscore and dash characters are allowed")
                }
                return Ref(DIRECT_TARBALL, namespace, shortId, DEFAULT_TAG)
              }
              error("Directly referenced feature must contain $TARBALL_PREFIX")
            }
            error("Directly referenced feature must have $TARBALL_SUFFIX extension")
          }
          else {
            error("Suspicious path in feature id: " + uri.path)
          }
        }
        else if (id.startsWith(".")) {
          // Example: "./features/go" gives namespace "./features" and id "go". "." fails because
          // it has no slash, and "./" fails because nothing follows its last slash.
          val lastSepInd = id.lastIndexOf('/')
          if (lastSepInd < 0) {
            error("A local feature path must contain at least one / character")
          }
          else if (lastSepInd == id.length - 1) {
            error("Missing feature directory/id")
          }
          else {
            val namespace = id.substring(0, lastSepInd)
            val shortId = id.substring(lastSepInd + 1)
            return Ref(LOCAL_DIR, namespace, shortId, DEFAULT_TAG)
          }
        }
        else {
          // Example: "ghcr.io/devcontainers/features/go:1" gives registry "ghcr.io", namespace
          // "devcontainers/features", id "go" and tag "1". Without a colon, the tag is "latest".
          val colonPos = id.lastIndexOf(':')
          val source: String
          val tag: String
          if (colonPos >= 0) {
            source = id.substring(0, colonPos)
            tag = id.substring(colonPos + 1)
          }
          else {
            source = id
            tag = DEFAULT_TAG
          }

          val chunks = source.split("/")
          if (chunks.size < 3)
            error(DockerAgentBundle.message("devcontainer.invalid.feature.reference"))
          // extractResource later joins namespace and id into a filesystem path, so dot segments
          // and backslashes are refused here.
          if (chunks.any { it == "." || it == ".." || it.contains('\\') })
            error(DockerAgentBundle.message("devcontainer.invalid.feature.reference"))

          return Ref(
            registry = chunks[0],
            namespace = chunks.subList(1, chunks.size - 1).joinToString("/"),
            id = chunks[chunks.size - 1],
            tag = tag)
        }
      }
    }

    @get:JsonIgnore
    val dependencyId: String
      get() = if (registry == LOCAL_DIR) {
        "$namespace/$id"
      }
      else {
        "$registry/$namespace/$id"
      }

    override fun toString(): String = "${dependencyId}/$tag"

    @get:JsonIgnore
    val source: SourceType get() = when (registry) {
      DIRECT_TARBALL -> SourceType.DirectTarball
      LOCAL_DIR -> SourceType.Local
      else -> SourceType.OCIRegistry
    }

    /**
     * Refs are compared as plain text, so this ordering always matches toString. Tags are
     * therefore ordered character by character, not by version number.
     */
    override fun compareTo(other: Ref) = this.toString().compareTo(other.toString())
  }

  enum class SourceType {
    Local, DirectTarball, OCIRegistry
  }
}
