/*
 * Holds one devcontainer metadata entry read from a container image, with every field nullable and
 * defaulting to null so that any subset of keys can be parsed. The overridden fields satisfy the
 * BaseStatic and BaseDynamic property interfaces, so this entry can be handled wherever those
 * interfaces are expected. The remaining fields, such as entrypoint, remoteUser and the port
 * settings, belong to this model alone. The companion parses JSON5 text into a list of entries.
 */
package com.intellij.docker.agent.devcontainers.model

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.DeserializationFeature
import com.intellij.docker.agent.devcontainers.ideSettings.DevcontainerIdeConfig
import com.intellij.docker.agent.settings.DockerMount
import com.intellij.docker.agent.util.createJson5Mapper

/**
 * Null fields are left out when the model is serialized, so unset properties do not appear as
 * explicit nulls.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
data class DevcontainerImageMetadataModel(
  val id: String? = null,

  override val init: Boolean? = null,
  override val privileged: Boolean? = null,
  override val capAdd: List<String>? = null,
  override val securityOpt: List<String>? = null,
  val entrypoint: String? = null,
  override val mounts: List<DockerMount>? = null,
  override val customizations: DevcontainerIdeConfig? = null,

  override val onCreateCommand: DevcontainerProperties.LifecycleScript? = null,
  override val updateContentCommand: DevcontainerProperties.LifecycleScript? = null,
  override val postCreateCommand: DevcontainerProperties.LifecycleScript? = null,
  override val postStartCommand: DevcontainerProperties.LifecycleScript? = null,
  override val postAttachCommand: DevcontainerProperties.LifecycleScript? = null,
  val waitFor: DevcontainerProperties.WaitFor? = null,
  val remoteUser: String? = null,
  val containerUser: String? = null,
  val userEnvProbe: DevcontainerProperties.UserEnvProbe? = null,
  val remoteEnv: Map<String, String>? = null,
  override val containerEnv: Map<String, String>? = null,
  val overrideCommand: Boolean? = null,
  val portsAttributes: Map<String, DevcontainerProperties.PortAttribute>? = null,
  val otherPortsAttributes: DevcontainerProperties.PortAttribute? = null,
  val forwardPorts: List<String>? = null,
  val shutdownAction: DevcontainerProperties.ShutdownAction? = null,
  val updateRemoteUserUID: Boolean? = null,
  val hostRequirements: DevcontainerProperties.HostRequirements? = null
) : DevcontainerProperties.BaseStatic, DevcontainerProperties.BaseDynamic {
  companion object {
    // Image metadata may hold a single object or an array of them
    fun fromString(content: String): List<DevcontainerImageMetadataModel> {
      // With single values accepted as arrays, a lone object such as {"id":"a"} yields a
      // one-element list, while an array of two objects yields two entries; malformed text makes
      // Jackson throw instead of returning an empty list.
      return createJson5Mapper()
        .enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
        .readValue(content, DevcontainerImageMetadataModelCompanionFromStringInlinedReadValueClosure())
    }
  }
}
