package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties
import com.intellij.docker.agent.settings.DockerMount

/**
 * Existing mounts keep their order and the new ones go after them. Duplicates are kept. A null
 * list is treated as empty.
 */
fun DevcontainerJsonModel.appendMounts(vararg mounts: DockerMount) = copy(
  mounts = this.mounts.orEmpty() + mounts
)

/**
 * Only fills a missing folder and never overrides one that is already set.
 */
fun DevcontainerJsonModel.specifyWorkspaceFolderIfNull(folder: String) = copy(
  workspaceFolder = this.workspaceFolder ?: folder
)

/**
 * Map plus pairs, so a given key overrides an existing variable of the same name.
 */
fun DevcontainerJsonModel.appendContainerEnvs(vararg envs: Pair<String, String>) = copy(
  containerEnv = this.containerEnv.orEmpty() + envs
)

fun DevcontainerJsonModel.specifyWorkspaceMountIfNull(mount: DockerMount) = copy(
  workspaceMount = this.workspaceMount ?: mount
)

// Ports without an explicit attribute entry get a default PortAttribute.
fun DevcontainerJsonFileDynamicProperties.associateForwardPortsWithAttributes(): Map<String, DevcontainerProperties.PortAttribute> = forwardPorts
  ?.associate { forwardPort ->
    forwardPort to (portsAttributes?.get(forwardPort) ?: DevcontainerProperties.PortAttribute())
  }
  .orEmpty()

// View of the model restricted to its static properties.
val DevcontainerJsonModel.staticProperties: DevcontainerJsonFileStaticProperties
  get() {
    val jsonModel = this
    // Delegating through an anonymous object hides the model's other members, so a caller cannot
    // cast the view back to DevcontainerJsonModel. Every getter reads the live model.
    return object : DevcontainerJsonFileStaticProperties by jsonModel {}
  }

// View of the model restricted to its dynamic properties.
val DevcontainerJsonModel.dynamicProperties: DevcontainerJsonFileDynamicProperties
  get() {
    val jsonModel = this
    return object : DevcontainerJsonFileDynamicProperties by jsonModel {}
  }

/**
 * The top-level context wins over build.context. Null only when both are absent.
 */
val DevcontainerJsonModel.effectiveContext: String? get() = context ?: build?.context

val DevcontainerJsonModel.effectiveDockerfile: String? get() = dockerFile ?: build?.dockerfile
