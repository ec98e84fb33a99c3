package com.intellij.docker.agent.devcontainers.ideSettings

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.serialization.Serializable

/**
 * Tiny set of configuration options for Devcontainer configuration support.
 * It has its own serialization model that includes only a small set of serialized values.
 */
@Serializable
data class DevcontainerIntellijIdeConfig(
  val backend: String = "IntelliJ",
  @JsonInclude(JsonInclude.Include.NON_EMPTY) val plugins: List<String> = emptyList(),
  /**
   * Data map that can be serialized from/to JSON. Format is "key" -> SettingValueHolder.
   */
  @JsonInclude(JsonInclude.Include.NON_EMPTY)
  @get:JsonDeserialize(using = SettingsMapDeserializer::class)
  val settings: Map<String, SettingValueHolder> = emptyMap(),
) {
  /**
   * Maps the backend name to its platform prefix; a name missing from backendNameToPrefixMap is
   * returned unchanged as its own prefix.
   */
  fun platformPrefix(): String = backendNameToPrefixMap[backend] ?: backend

  companion object {
    /**
     * Reverse lookup of platformPrefix: the first backend whose prefix matches wins, and an
     * unknown prefix is returned unchanged.
     */
    fun prefixToBackendName(prefix: String): String = 
      backendNameToPrefixMap.entries.firstOrNull { it.value == prefix }?.key ?: prefix
  }
}
