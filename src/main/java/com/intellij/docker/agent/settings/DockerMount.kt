/*
 * Holds a Docker mount and lets Jackson build it either from its fields or from one mount string.
 * The string constructor parses through fromString and copies the result via the private
 * constructor; null fields are omitted when serialized.
 */
package com.intellij.docker.agent.settings

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import kotlin.jvm.JvmStatic

private const val DEFAULT_DOCKER_MOUNT_TYPE: String = "volume"

/**
 * Encapsulate a mount/bind linking the host with the agent
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
data class DockerMount(
  val source: String? = null,
  val target: String,
  val type: String = DEFAULT_DOCKER_MOUNT_TYPE,
  val readonly: Boolean = false,
  @JsonProperty("bind-propagation")
  val bindPropagation: String? = null,
  val external: Boolean? = null,
) {

  private constructor(mount: DockerMount) :
    this(mount.source, mount.target, mount.type, mount.readonly, mount.bindPropagation, mount.external)

  @JsonCreator
  constructor(value: String) : this(fromString(value))

  companion object {

    @JvmStatic
    private fun fromString(value: String): DockerMount {
      // A bare key maps to null, a later duplicate key wins, and a value keeps only the text
      // between the first and second '='.
      val pairs =
        value
          .split(",")
          .map { it.trim() }
          .map { it.split("=") }
          .associate { pair -> pair[0] to (if (pair.size > 1) pair[1] else null) }

      val source = pairs["source"] ?: pairs["src"]
      // destination takes priority over dst, then target; with none of them present, error throws
      // IllegalStateException.
      val target = pairs["destination"] ?: pairs["dst"] ?: pairs["target"] ?: error("$value: mount destination is not specified")
      val type = pairs["type"] ?: DEFAULT_DOCKER_MOUNT_TYPE
      // Only the presence of the key counts: type=bind,src=/a,dst=/b,readonly gives readonly true.
      val readonly = pairs.containsKey("readonly")
      val bindPropagation = pairs["bind-propagation"]

      // external is never read from the string, so it stays null.
      return DockerMount(source = source,
                         target = target,
                         type = type,
                         readonly = readonly,
                         bindPropagation = bindPropagation)
    }
  }
}
