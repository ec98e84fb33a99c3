package com.intellij.docker.agent.compose.beans.v2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.intellij.docker.agent.compose.beans.DockerComposeEnvironment;
import com.intellij.docker.agent.compose.beans.DockerComposeServiceBase;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Service entry of a compose file with a version (or with a top-level services node); adds the keys
 * the legacy format lacks. Unknown keys are skipped and unset keys are not written.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DockerComposeServiceV2 extends DockerComposeServiceBase {
  private @Nullable Build myBuild;
  private @Nullable PullPolicy myPullPolicy;
  private @Nullable DockerComposeEnvironment myLabels;
  private @Nullable List<String> myVolumesFrom;

  @JsonProperty
  public @Nullable Build getBuild() { return myBuild; }

  @JsonProperty
  public void setBuild(@Nullable Build build) { myBuild = build; }

  @JsonProperty("pull_policy")
  public @Nullable PullPolicy getPullPolicy() { return myPullPolicy; }

  // Policies outside the enum (e.g. "daily") are read as null instead of failing the whole file.
  @JsonProperty("pull_policy")
  @JsonFormat(with = JsonFormat.Feature.READ_UNKNOWN_ENUM_VALUES_AS_NULL)
  public void setPullPolicy(@Nullable PullPolicy pullPolicy) { myPullPolicy = pullPolicy; }

  // Labels take the same map or "KEY=VALUE" list forms as the environment.
  @JsonProperty
  public @Nullable DockerComposeEnvironment getLabels() { return myLabels; }

  @JsonProperty
  public void setLabels(@Nullable DockerComposeEnvironment labels) { myLabels = labels; }

  @JsonProperty("volumes_from")
  public @Nullable List<String> getVolumesFrom() { return myVolumesFrom; }

  @JsonProperty("volumes_from")
  public void setVolumesFrom(@Nullable List<String> volumesFrom) { myVolumesFrom = volumesFrom; }

  /**
   * Constant names are the compose values themselves.
   */
  @SuppressWarnings("unused")
  public enum PullPolicy {
    always, never, missing, if_not_present, build
  }

  /**
   * The build section; the short form is the context path alone.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public static class Build {
    private final @Nullable String myContext;
    private final @Nullable String myDockerfile;

    @JsonCreator
    public Build(@JsonProperty("context") @Nullable String context, @JsonProperty("dockerfile") @Nullable String dockerfile) {
      myContext = context;
      myDockerfile = dockerfile;
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static Build fromString(@Nullable String context) {
      return new Build(context, null);
    }

    @JsonProperty
    public @Nullable String getContext() { return myContext; }

    @JsonProperty
    public @Nullable String getDockerfile() { return myDockerfile; }
  }
}
