package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.devcontainers.model.DevcontainerFeature
import java.nio.file.Path
import kotlin.io.path.readText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Configs of the features published outside the project, in OCI registries or as tarballs: a
 * feature is downloaded into the feature cache on its first request and its config kept. Local
 * features are left to [LocalFeatureContextsCache].
 */
class CommunityFeatureCollections private constructor() : FeatureConfigProvider {
  private val configs = mutableMapOf<DevcontainerResource.Ref, DevcontainerFeature.FeatureConfig>()

  /**
   * The features whose configs are known so far.
   */
  val references: List<DevcontainerResource.Ref>
    get() = synchronized(configs) { configs.keys.sorted() }

  override suspend fun getConfig(contextPath: Path, id: String): DevcontainerFeature.FeatureConfig? {
    val ref = runCatching { DevcontainerResource.Ref(id) }.getOrNull() ?: return null
    if (ref.source == DevcontainerResource.SourceType.Local) return null
    synchronized(configs) { configs[ref] }?.let { return it }
    val proxy = DevcontainerDataExchangeProxy.RemoteProxy(DevcontainerDataExchangeProxy.LoggingPrinter())
    val config = runCatching {
      val featurePath = DevcontainerResourceDownloader.create(contextPath, DevcontainerResource(ref), proxy).downloadAndExtract() ?: return null
      DevcontainerFeature.FeatureConfig.fromString(withContext(Dispatchers.IO) { featurePath.resolve("devcontainer-feature.json").readText() })
    }.onFailure { DevcontainerDataExchangeProxy.logger.warn("Cannot get the config of feature $id", it) }.getOrNull() ?: return null
    synchronized(configs) { configs[ref] = config }
    return config
  }

  companion object {
    private val instance = CommunityFeatureCollections()

    fun getInstance(): CommunityFeatureCollections = instance
  }
}
