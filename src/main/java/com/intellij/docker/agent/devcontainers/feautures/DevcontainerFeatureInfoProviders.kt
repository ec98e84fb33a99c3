/*
 * Gathers devcontainer feature references and configs from fixed lists of providers, with
 * community providers ahead of local ones. References from every provider are combined into one
 * list, while a config lookup stops at the first provider that knows the id.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.devcontainers.model.DevcontainerFeature
import java.nio.file.Path
import org.slf4j.Logger
import org.slf4j.LoggerFactory

private val ALL_PROVIDERS = listOf<FeatureReferencesProvider>(
  CommunityFeaturesReferencesProvider(),
  LocalFeatureReferencesProvider(),
)

private val ALL_CONFIG_PROVIDERS = listOf<FeatureConfigProvider>(
  CommunityFeatureCollections.getInstance(),
  LocalFeatureContextsCache.instance,
)

private val logger: Logger = LoggerFactory.getLogger(FeatureConfigProvider::class.java)

const val TEMPLATE_OPTION_TYPE_BOOL = "boolean"
const val TEMPLATE_OPTION_TYPE_STRING = "string"

private const val MAX_DIR_LOOKUP = 10

/**
 * The result keeps provider order, so community references come before local ones, and a provider
 * with no references adds nothing.
 */
suspend fun getFeatureReferences(contextPath: Path): List<DevcontainerResource.Ref> =
  ALL_PROVIDERS.flatMapTo(mutableListOf()) { provider -> provider.getReferences(contextPath) }

/**
 * Returns null when no provider has a config for this id under the given context path.
 */
suspend fun getFeatureConfig(contextPath: Path, id: String): DevcontainerFeature.FeatureConfig? =
  ALL_CONFIG_PROVIDERS.firstNotNullOfOrNull { provider ->
    provider.getConfig(contextPath, id)
  }
