/*
 * Declares the devcontainer.json properties in the dynamic group, extending
 * DevcontainerProperties.BaseDynamic; each one is nullable.
 */
package com.intellij.docker.agent.devcontainers

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties

/**
 * Null properties are left out when written, and dockerComposeRunServices uses the JSON key
 * runServices.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
interface DevcontainerJsonFileDynamicProperties : DevcontainerProperties.BaseDynamic {
  val forwardPorts: List<String>?
  val remoteUser: String?
  val remoteEnv: Map<String, String>?
  val shutdownAction: DevcontainerProperties.ShutdownAction?
  val portsAttributes: Map<String, DevcontainerProperties.PortAttribute>?
  val otherPortsAttributes: DevcontainerProperties.PortAttribute?
  val userEnvProbe: DevcontainerProperties.UserEnvProbe?
  val updateRemoteUserUID: Boolean?

  @get:JsonProperty(value = "runServices")
  val dockerComposeRunServices: List<String>?
}
