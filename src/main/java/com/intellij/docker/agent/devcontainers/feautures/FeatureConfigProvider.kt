package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.devcontainers.model.DevcontainerFeature
import java.nio.file.Path

/**
 * Finds the devcontainer-feature.json config of the feature with the given id, as referenced from
 * a devcontainer.json in [contextPath]. Null when this provider does not know the feature.
 */
interface FeatureConfigProvider {
  suspend fun getConfig(contextPath: Path, id: String): DevcontainerFeature.FeatureConfig?
}
