/*
 * Sealed base for setting values; the deserializer builds StringHolder and StringListHolder.
 */
package com.intellij.docker.agent.devcontainers.ideSettings

import kotlinx.serialization.Serializable

@Serializable
sealed interface SettingValueHolder{
  val data: Any
}
