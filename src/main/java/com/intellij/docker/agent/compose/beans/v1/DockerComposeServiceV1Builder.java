/*
 * Builds the service bean for a legacy compose file, adding volumes_from to what the generic base
 * builder handles. withVolumesFrom turns the settings entries into strings at once;
 * tuneServiceBean copies that list onto the bean from createServiceBean, and getThis returns this
 * builder under its concrete type for the generic base.
 */
package com.intellij.docker.agent.compose.beans.v1;

import com.intellij.docker.agent.compose.beans.DockerComposeServiceBuilderBase;
import com.intellij.docker.agent.settings.DockerVolumesFrom;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerComposeServiceV1Builder extends DockerComposeServiceBuilderBase<DockerComposeServiceV1Builder, DockerComposeServiceV1> {
  private @Nullable List<String> myVolumesFrom;

  /**
   * The legacy format names containers bare: each entry is the container ID, with ":ro" appended
   * for read-only ones; null leaves volumes_from unset.
   */
  @Override
  public @NotNull DockerComposeServiceV1Builder withVolumesFrom(DockerVolumesFrom @Nullable [] volumesFrom) {
    // For example, read-only container abc becomes abc:ro and a writable one becomes abc; an empty
    // array gives an empty list, not null, so the bean keeps an empty volumes_from.
    myVolumesFrom = volumesFrom == null ? null : Arrays.stream(volumesFrom)
      .map(it -> it.getContainerId() + (it.isReadOnly() ? ":ro" : ""))
      .toList();
    return this;
  }

  @Override
  protected @NotNull DockerComposeServiceV1 createServiceBean() {
    return new DockerComposeServiceV1();
  }

  @Override
  protected @NotNull DockerComposeServiceV1 tuneServiceBean(@NotNull DockerComposeServiceV1 serviceBean) {
    // Overwrites the bean's volumes_from even when the stored value is null.
    serviceBean.setVolumesFrom(myVolumesFrom);
    return serviceBean;
  }

  @Override
  protected @NotNull DockerComposeServiceV1Builder getThis() {
    return this;
  }
}
