package com.intellij.docker.agent.devcontainers.feautures

import java.nio.file.Path

/**
 * Lists the features that a devcontainer.json in [contextPath] can reference.
 */
interface FeatureReferencesProvider {
  suspend fun getReferences(contextPath: Path): List<DevcontainerResource.Ref>
}
