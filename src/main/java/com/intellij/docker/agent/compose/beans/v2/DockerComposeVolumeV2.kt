package com.intellij.docker.agent.compose.beans.v2

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * A top-level volume; an external one must exist before compose starts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
class DockerComposeVolumeV2 {
  var external: Boolean? = null
}
