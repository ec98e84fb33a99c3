package com.intellij.docker.agent.devcontainers.feautures

import java.nio.file.Path

/**
 * References of the features published outside the project that [CommunityFeatureCollections]
 * knows; they do not depend on the context folder.
 */
class CommunityFeaturesReferencesProvider : FeatureReferencesProvider {
  override suspend fun getReferences(contextPath: Path): List<DevcontainerResource.Ref> =
    CommunityFeatureCollections.getInstance().references
}
