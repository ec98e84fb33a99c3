package com.intellij.docker.agent.devcontainers.model

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.intellij.docker.agent.devcontainers.ideSettings.DevcontainerIdeConfig
import com.intellij.docker.agent.settings.DockerMount
import kotlinx.serialization.Serializable

/**
 * Types of the devcontainer.json properties shared by the model file, the image metadata and the
 * feature configs.
 */
object DevcontainerProperties {

  /**
   * Properties that shape the container when it is created.
   */
  interface BaseStatic {
    val init: Boolean?
    val privileged: Boolean?
    val capAdd: List<String>?
    val securityOpt: List<String>?
    val mounts: List<DockerMount>?
    val containerEnv: Map<String, String>?
  }

  /**
   * Properties that act on the created container: IDE customizations and lifecycle commands.
   */
  interface BaseDynamic {
    val customizations: DevcontainerIdeConfig?
    val onCreateCommand: LifecycleScript?
    val updateContentCommand: LifecycleScript?
    val postCreateCommand: LifecycleScript?
    val postStartCommand: LifecycleScript?
    val postAttachCommand: LifecycleScript?
  }

  /**
   * Written as {"commands": [...]}, which LifecycleScriptDeserializer reads back as an object whose
   * entry holds command objects.
   */
  @Serializable
  @JsonDeserialize(using = LifecycleScriptDeserializer::class)
  data class LifecycleScript(val commands: List<Command>) {

    @Serializable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    data class Command(
      val name: String? = null,
      val shell: Boolean = true,
      val commands: List<String> = emptyList(),
    )
  }

  @Serializable
  @JsonInclude(JsonInclude.Include.NON_NULL)
  data class PortAttribute(
    val label: String? = null,
    val protocol: String? = null,
    val onAutoForward: String? = null,
    val requireLocalPort: Boolean? = null,
    val elevateIfNeeded: Boolean? = null,
  )

  @JsonInclude(JsonInclude.Include.NON_NULL)
  data class Build(
    val dockerfile: String? = null,
    val context: String? = null,
    val args: Map<String, String>? = null,
    val target: String? = null,
    val options: List<String>? = null,
    @JsonDeserialize(using = StringOrStringArrayDeserializer::class)
    val cacheFrom: List<String>? = null,
  )

  @JsonInclude(JsonInclude.Include.NON_NULL)
  data class HostRequirements(
    val cpus: Int? = null,
    val memory: String? = null,
    val storage: String? = null,
  )

  @Suppress("EnumEntryName")
  enum class UserEnvProbe { none, interactiveShell, loginShell, loginInteractiveShell }

  @Suppress("EnumEntryName")
  enum class ShutdownAction { none, stopContainer, stopCompose }

  @Suppress("EnumEntryName")
  enum class WaitFor { initializeCommand, onCreateCommand, updateContentCommand, postCreateCommand, postStartCommand }
}
