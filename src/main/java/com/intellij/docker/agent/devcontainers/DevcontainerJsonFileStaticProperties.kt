/*
 * Declares the devcontainer.json properties in the static group, extending
 * DevcontainerProperties.BaseStatic. They cover how the container is sourced (Dockerfile and
 * context, image, build or Docker Compose), its user, run arguments, workspace mount, features,
 * host requirements and the initialize script. Custom deserializers handle several values, and
 * some Kotlin names differ from their JSON keys.
 */
package com.intellij.docker.agent.devcontainers

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.intellij.docker.agent.devcontainers.model.DevcontainerFeatureSet
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties
import com.intellij.docker.agent.devcontainers.model.LifecycleScriptDeserializer
import com.intellij.docker.agent.devcontainers.model.StringOrStringArrayDeserializer
import com.intellij.docker.agent.settings.DockerMount

/**
 * Only non-null properties are written; the JSON keys dockerComposeFile, service and features map
 * to dockerComposeFiles, dockerComposeService and featureSet.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
interface DevcontainerJsonFileStaticProperties : DevcontainerProperties.BaseStatic {
  val name: String?

  // docker
  val context: String?
  val dockerFile: String?

  // image
  val image: String?

  // build
  val build: DevcontainerProperties.Build?

  @get:JsonDeserialize(using = StringOrStringArrayDeserializer::class)
  val appPort: List<@JvmSuppressWildcards String>?

  // docker compose
  @get:JsonDeserialize(using = StringOrStringArrayDeserializer::class)
  @get:JsonProperty(value = "dockerComposeFile")
  val dockerComposeFiles: List<@JvmSuppressWildcards String>?

  @get:JsonProperty(value = "service")
  val dockerComposeService: String?

  // base
  val containerUser: String?

  val runArgs: List<String>?
  val workspaceMount: DockerMount?
  val workspaceFolder: String?

  val overrideCommand: Boolean?

  // Features
  @get:JsonDeserialize(using = FeatureListDeserializer::class)
  @get:JsonProperty(value = "features")
  val featureSet: DevcontainerFeatureSet?

  val overrideFeatureInstallOrder: List<String>?
  val hostRequirements: DevcontainerProperties.HostRequirements?

  // scripts
  @get:JsonDeserialize(using = LifecycleScriptDeserializer::class)
  val initializeCommand: DevcontainerProperties.LifecycleScript?
  val waitFor: DevcontainerProperties.WaitFor?
}
