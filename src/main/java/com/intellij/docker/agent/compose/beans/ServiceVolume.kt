/*
 * Defines the common shape of a compose service volume, written either as one string or as an
 * object with type, source, target and read_only keys. Jackson picks a creator by input: a string
 * goes to the short-syntax parser, an object to the long-syntax class. Unknown keys are ignored,
 * and null fields are left out on output.
 */
package com.intellij.docker.agent.compose.beans

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
abstract class ServiceVolume {
  abstract val source: String?
  abstract val target: String?
  abstract val readOnly: Boolean?

  @get:JsonIgnore
  abstract val isBind: Boolean

  companion object {
    @JvmStatic
    @JsonCreator
    fun shortSyntax(value: String) = ServiceVolumeShortSyntax.parse(value)

    @JvmStatic
    @JsonCreator
    fun longSyntax(@JsonProperty("type") type: String,
                   @JsonProperty("source") source: String?,
                   @JsonProperty("target") target: String?,
                   @JsonProperty("read_only") readOnly: Boolean?) = ServiceVolumeLongSyntax(type, source, target, readOnly)
  }
}
