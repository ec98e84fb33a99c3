package com.intellij.docker.agent.compose.beans.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.intellij.docker.agent.compose.beans.DockerComposeServiceBase;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Service entry of a legacy compose file (no version and no services node). Unknown keys are
 * skipped and unset keys are not written.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DockerComposeServiceV1 extends DockerComposeServiceBase {
  private @Nullable List<String> myVolumesFrom;

  @JsonProperty("volumes_from")
  public @Nullable List<String> getVolumesFrom() { return myVolumesFrom; }

  @JsonProperty("volumes_from")
  public void setVolumesFrom(@Nullable List<String> volumesFrom) { myVolumesFrom = volumesFrom; }
}
