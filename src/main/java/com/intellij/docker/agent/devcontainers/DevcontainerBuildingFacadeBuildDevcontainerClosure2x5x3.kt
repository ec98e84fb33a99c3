package com.intellij.docker.agent.devcontainers

/**
 * Supplies the already known dynamic model regardless of the devcontainer.
 */
internal class DevcontainerBuildingFacadeBuildDevcontainerClosure2x5x3(
  private val dynamicModel: DevcontainerJsonFileDynamicProperties,
) : suspend (Devcontainer) -> DevcontainerJsonFileDynamicProperties {

  /**
   * The devcontainer argument is ignored; every call yields the same captured model instance.
   */
  override suspend fun invoke(devcontainer: Devcontainer): DevcontainerJsonFileDynamicProperties {
    return dynamicModel
  }
}
