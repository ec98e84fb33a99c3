/*
 * Serves feature configs through one LocalFeatureConfigCache per context path, shared via the
 * single companion instance.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.devcontainers.model.DevcontainerFeature
import java.nio.file.Path

class LocalFeatureContextsCache: FeatureConfigProvider {
  private var contextsMap = mutableMapOf<Path, LocalFeatureConfigCache>()

  override suspend fun getConfig(contextPath: Path, id: String): DevcontainerFeature.FeatureConfig? {
    contextsMap[contextPath]?.let { return it.getConfig(id) }
    // The first lookup for a path creates and stores its cache, so later calls for an equal Path
    // reuse it.
    return LocalFeatureConfigCache(contextPath).let {
      contextsMap[contextPath] = it
      it.getConfig(id)
    }
  }

  companion object {
    val instance = LocalFeatureContextsCache()
  }
}
