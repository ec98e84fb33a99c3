/*
 * Holds the object form of a volume as read from its keys, and counts as a bind only when type is
 * exactly "bind".
 */
package com.intellij.docker.agent.compose.beans

import com.fasterxml.jackson.annotation.JsonProperty

data class ServiceVolumeLongSyntax(
  @JsonProperty("type") val type: String,
  @JsonProperty("source") override val source: String?,
  @JsonProperty("target") override val target: String?,
  @JsonProperty("read_only") override val readOnly: Boolean?
) : ServiceVolume() {

  override val isBind: Boolean
    get() = type == "bind"
}
