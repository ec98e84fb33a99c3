package com.intellij.docker.agent.devcontainers.merge

import com.intellij.docker.agent.devcontainers.DevcontainerBuildConfig
import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel
import com.intellij.docker.agent.devcontainers.model.DevcontainerFeature
import com.intellij.docker.agent.devcontainers.model.DevcontainerImageMetadataModel
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties

/**
 * Merges the metadata entries of the image, in their order, under the model: the model's own
 * single values win over the entries', lists and maps are joined (a later key or mount target
 * wins), a flag is set when any source sets it, and lifecycle commands run entry by entry before
 * the model's. The entries' entrypoints are added to the config. Null when there is no entry.
 */
fun DevcontainerBuildConfig.mergeWithImageMetadata(metadata: List<DevcontainerImageMetadataModel>): DevcontainerBuildConfig? {
  if (metadata.isEmpty()) return null
  val model = devcontainerJsonModel
  fun <V> last(own: V?, get: (DevcontainerImageMetadataModel) -> V?): V? = own ?: metadata.lastOrNull { get(it) != null }?.let(get)
  return copy(
    devcontainerJsonModel = model.mergeBase(metadata).copy(
      remoteUser = last(model.remoteUser) { it.remoteUser },
      containerUser = last(model.containerUser) { it.containerUser },
      userEnvProbe = last(model.userEnvProbe) { it.userEnvProbe },
      overrideCommand = last(model.overrideCommand) { it.overrideCommand },
      shutdownAction = last(model.shutdownAction) { it.shutdownAction },
      updateRemoteUserUID = last(model.updateRemoteUserUID) { it.updateRemoteUserUID },
      waitFor = last(model.waitFor) { it.waitFor },
      otherPortsAttributes = last(model.otherPortsAttributes) { it.otherPortsAttributes },
      hostRequirements = last(model.hostRequirements) { it.hostRequirements },
      remoteEnv = (metadata.map { it.remoteEnv } + model.remoteEnv).joinMaps(),
      portsAttributes = (metadata.map { it.portsAttributes } + model.portsAttributes).joinMaps(),
      forwardPorts = (metadata.flatMap { it.forwardPorts.orEmpty() } + model.forwardPorts.orEmpty()).distinct().ifEmpty { model.forwardPorts },
    ),
    entrypoints = entrypoints + metadata.mapNotNull { it.entrypoint },
  )
}

/**
 * Merges the configs of the features, in install order, under the model, by the same rules as
 * [mergeWithImageMetadata].
 */
fun DevcontainerBuildConfig.mergeWithFeatureConfigs(configs: List<DevcontainerFeature.FeatureConfig>): DevcontainerBuildConfig = copy(
  devcontainerJsonModel = devcontainerJsonModel.mergeBase(configs),
  entrypoints = entrypoints + configs.mapNotNull { it.entrypoint },
)

private fun <T> DevcontainerJsonModel.mergeBase(layers: List<T>): DevcontainerJsonModel
  where T : DevcontainerProperties.BaseStatic, T : DevcontainerProperties.BaseDynamic {
  val statics: List<DevcontainerProperties.BaseStatic> = layers + this
  val dynamics: List<DevcontainerProperties.BaseDynamic> = layers + this
  return copy(
    init = if (statics.any { it.init == true }) true else init,
    privileged = if (statics.any { it.privileged == true }) true else privileged,
    capAdd = statics.flatMap { it.capAdd.orEmpty() }.distinct().ifEmpty { capAdd },
    securityOpt = statics.flatMap { it.securityOpt.orEmpty() }.distinct().ifEmpty { securityOpt },
    mounts = statics.flatMap { it.mounts.orEmpty() }.asReversed().distinctBy { it.target }.asReversed().ifEmpty { mounts },
    containerEnv = statics.map { it.containerEnv }.joinMaps(),
    customizations = dynamics.lastOrNull { it.customizations != null }?.customizations,
    onCreateCommand = dynamics.mapNotNull { it.onCreateCommand }.joinScripts(),
    updateContentCommand = dynamics.mapNotNull { it.updateContentCommand }.joinScripts(),
    postCreateCommand = dynamics.mapNotNull { it.postCreateCommand }.joinScripts(),
    postStartCommand = dynamics.mapNotNull { it.postStartCommand }.joinScripts(),
    postAttachCommand = dynamics.mapNotNull { it.postAttachCommand }.joinScripts(),
  )
}

private fun <K, V> List<Map<K, V>?>.joinMaps(): Map<K, V>? = filterNotNull().ifEmpty { null }?.reduce { acc, map -> acc + map }

private fun List<DevcontainerProperties.LifecycleScript>.joinScripts(): DevcontainerProperties.LifecycleScript? =
  if (isEmpty()) null else DevcontainerProperties.LifecycleScript(flatMap { it.commands })
