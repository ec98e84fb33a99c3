/*
 * Builds the service bean for a versioned compose file and holds the keys the legacy format lacks
 * (build, pull_policy, labels) plus volumes_from. The setters only record values; tuneServiceBean
 * copies all four onto the bean from createServiceBean. A value that was never set stays null
 * there and is left out of the output.
 */
package com.intellij.docker.agent.compose.beans.v2;

import com.intellij.docker.agent.compose.beans.DockerComposeEnvironment;
import com.intellij.docker.agent.compose.beans.DockerComposeServiceBuilderBase;
import com.intellij.docker.agent.settings.DockerVolumesFrom;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerComposeServiceV2Builder extends DockerComposeServiceBuilderBase<DockerComposeServiceV2Builder, DockerComposeServiceV2> {
  private @Nullable DockerComposeServiceV2.Build myBuild;
  private @Nullable DockerComposeServiceV2.PullPolicy myPullPolicy;
  private @Nullable DockerComposeEnvironment myLabels;
  private @Nullable List<String> myVolumesFrom;

  public @NotNull DockerComposeServiceV2Builder withBuild(@Nullable String context, @Nullable String dockerfile) {
    // A Build is always created, even when both arguments are null. Such a Build is written as an
    // empty build section, because its null fields are skipped.
    myBuild = new DockerComposeServiceV2.Build(context, dockerfile);
    return this;
  }

  public @NotNull DockerComposeServiceV2Builder withPullPolicy(@Nullable DockerComposeServiceV2.PullPolicy pullPolicy) {
    myPullPolicy = pullPolicy;
    return this;
  }

  public @NotNull DockerComposeServiceV2Builder withLabels(@Nullable DockerComposeEnvironment labels) {
    myLabels = labels;
    return this;
  }

  /**
   * Each entry is written as "container:ID", with ":ro" appended for read-only ones; null leaves
   * volumes_from unset.
   */
  @Override
  public @NotNull DockerComposeServiceV2Builder withVolumesFrom(DockerVolumesFrom @Nullable [] volumesFrom) {
    // For example, read-only container abc becomes container:abc:ro and a writable one becomes
    // container:abc. An empty array gives an empty list rather than null.
    myVolumesFrom = volumesFrom == null ? null : Arrays.stream(volumesFrom)
      .map(it -> "container:" + it.getContainerId() + (it.isReadOnly() ? ":ro" : ""))
      .toList();
    return this;
  }

  @Override
  protected @NotNull DockerComposeServiceV2 createServiceBean() {
    return new DockerComposeServiceV2();
  }

  @Override
  protected @NotNull DockerComposeServiceV2 tuneServiceBean(@NotNull DockerComposeServiceV2 serviceBean) {
    serviceBean.setBuild(myBuild);
    serviceBean.setPullPolicy(myPullPolicy);
    serviceBean.setLabels(myLabels);
    serviceBean.setVolumesFrom(myVolumesFrom);
    return serviceBean;
  }

  @Override
  protected @NotNull DockerComposeServiceV2Builder getThis() {
    return this;
  }
}
