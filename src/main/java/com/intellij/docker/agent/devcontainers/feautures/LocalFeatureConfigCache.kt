package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.devcontainers.model.DevcontainerFeature
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Configs of the local features of one devcontainer folder, referenced by a path relative to it
 * such as "./my-feature". Each config is read once; a folder without devcontainer-feature.json
 * gives null.
 */
class LocalFeatureConfigCache(private val contextPath: Path) {
  private val configs = mutableMapOf<String, DevcontainerFeature.FeatureConfig?>()

  suspend fun getConfig(id: String): DevcontainerFeature.FeatureConfig? {
    if (!id.startsWith(".")) return null
    return configs.getOrPut(id) {
      val configFile = contextPath.resolve(id).normalize().resolve("devcontainer-feature.json")
      withContext(Dispatchers.IO) {
        if (Files.isRegularFile(configFile)) DevcontainerFeature.FeatureConfig.fromString(Files.readString(configFile)) else null
      }
    }
  }
}
