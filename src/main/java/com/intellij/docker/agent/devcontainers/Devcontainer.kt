/*
 * Wraps a Docker container that was set up as a dev container and defines the label and
 * environment names used to tag such containers. Subclasses supply doStart, stop and delete. start
 * calls doStart first, then runs post-start commands, which come from the current dynamic model or
 * else from a JSON container label. Two instances are equal when they have the same class and
 * container id. The nested Config is decoded only after patchV232Settings has removed an older
 * `settings` shape that would break deserialization.
 */
package com.intellij.docker.agent.devcontainers

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.devcontainers.ideSettings.DevcontainerIdeConfig
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties
import com.intellij.docker.agent.util.getComposeData
import com.intellij.docker.agent.util.mapJsonTo
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

abstract class Devcontainer(val agentContainer: DockerAgentContainer) {

  val agent: DockerAgent
    get() = agentContainer.agent

  val containerId: String
    get() = agentContainer.containerId

  val isRunning: Boolean
    get() = agentContainer.info?.isRunning ?: false

  suspend fun start() {
    this.doStart()
    // executing postStartCommands
    val dynamicModel = currentDynamicModel()
    // The model's postStartCommand wins. The label is read only when there is no model or the
    // model has no postStartCommand.
    val ourStartupCommands = dynamicModel?.postStartCommand
                             ?: agentContainer.containerLabels["com.intellij.devcontainer.on.start"]?.mapJsonTo(DevcontainerStartInlinedMapJsonToClosure())
    // When neither source yields commands, start finishes after doStart with nothing more run.
    ourStartupCommands?.let {
      it.executeIn(this@Devcontainer, DevcontainerStartClosure2(dynamicModel))
    }
  }

  protected abstract suspend fun doStart()

  abstract suspend fun stop()

  abstract suspend fun delete()

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // A DockerDevcontainer and a DockerComposeDevcontainer for the same container id are not
    // equal, because the class check comes first.
    if (javaClass != other?.javaClass) return false

    other as Devcontainer

    return containerId == other.containerId
  }

  /**
   * Hashes by containerId alone, so it stays consistent with equals.
   */
  override fun hashCode(): Int {
    return containerId.hashCode()
  }

  companion object {

    const val IDEA_DEVCONTAINER_SOURCES_VOLUME_PREFIX: String = "jb_devcontainer_sources_"

    const val IDEA_DEVCONTAINER_BACKEND_PORT_LABEL: String = "com.intellij.devcontainer.backend.port"
    const val IDEA_DEVCONTAINER_INITIAL_MODEL_LABEL: String = "com.intellij.devcontainer.initial.model"
    const val IDEA_DEVCONTAINER_LOCAL_SOURCE_LABEL: String = "com.intellij.devcontainer.local.source"
    const val IDEA_DEVCONTAINER_REMOTE_SOURCE_LABEL: String = "com.intellij.devcontainer.remote.source"
    const val IDEA_DEVCONTAINER_FINAL_DYNAMIC_MODEL_LABEL: String = "com.intellij.devcontainer.model"
    const val IDEA_DEVCONTAINER_JSON_FILE_PATH_LABEL: String = "com.intellij.devcontainer.json.path"
    const val IDEA_DEVCONTAINER_WORKSPACE_PATH_LABEL: String = "com.intellij.devcontainer.workspace.path"
    const val IDEA_DEVCONTAINER_SOURCES_PATH_LABEL: String = "com.intellij.devcontainer.sources.path"
    const val IDEA_DEVCONTAINER_PRESENTABLE_NAME_LABEL: String = "com.intellij.devcontainer.presentable.name"
    const val IDEA_DEVCONTAINER_ID_LABEL: String = "com.intellij.devcontainer.id"
    const val CONFIG_PATH_ENV: String = "DEVCONTAINER_CONFIG_PATH"

    fun DockerAgentContainer.asDevcontainer(): Devcontainer? {
      // Containers with compose data get the compose variant, and all others get the plain Docker
      // variant.
      val devcontainer = if (getComposeData() != null) DockerComposeDevcontainer(this) else DockerDevcontainer(this)
      // Returns null when the container has no devcontainerConfigPath, so ordinary containers are
      // never wrapped.
      return devcontainer.takeIf { it.agentContainer.devcontainerConfigPath != null }
    }
  }

  @Serializable
  data class Config(
    val connectionParams: Map<String, String>? = null,
    val forwardPorts: Map<String, DevcontainerProperties.PortAttribute>? = null,
    val postAttachCommands: DevcontainerProperties.LifecycleScript? = null,
    val customizations: DevcontainerIdeConfig? = null,
  ) {

    companion object {
      /**
       * Unknown keys in the stored JSON are skipped instead of failing the decode.
       */
      private val json = Json { ignoreUnknownKeys = true }

      fun decodeFromString(string: String): Config {
        // Patching must run before decoding, or the old settings shape reaches the serializer.
        val patchedString = patchV232Settings(string)
        return json.decodeFromString(patchedString)
      }

      fun encodeToString(config: Config): String = json.encodeToString(serializer(), config)

      fun patchV232Settings(originalJson: String): String {
        val mapper = ObjectMapper()
        val rootNode: JsonNode = mapper.readTree(originalJson)
        val jetbrainsNode: JsonNode = rootNode.path("customizations").path("jetbrains")
        val settingsNode = jetbrainsNode.path("settings")
        if (settingsNode.isMissingNode.not()) {
          // Only the first field is checked. For `"settings": {"a": 1}` the first value is a
          // number, so the settings node is removed. For `"settings": {"x": {}}` it is kept. If
          // settings is not an object, the cast yields null and nothing is removed.
          val settingsNodeFirstChild = (settingsNode as? ObjectNode)?.fields()?.asSequence()?.firstOrNull()?.value
          val areOldVsCodeSettingsForPreV232 = settingsNodeFirstChild != null && !settingsNodeFirstChild.isObject
          // 'settings' whose first value is not an object is removed from the json,
          // so it doesn't break deserialization into `Config` class.
          if (areOldVsCodeSettingsForPreV232) {
            (jetbrainsNode as? ObjectNode)?.remove("settings")
            // The tree is re-serialized only when something was removed. In every other case the
            // caller gets the input string back unchanged.
            return mapper.writeValueAsString(rootNode)
          }
        }
        return originalJson
      }
    }
  }
}
