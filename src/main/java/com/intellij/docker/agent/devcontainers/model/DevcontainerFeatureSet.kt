package com.intellij.docker.agent.devcontainers.model

import com.fasterxml.jackson.annotation.JsonInclude
import com.intellij.docker.agent.devcontainers.feautures.DevcontainerFeatureOrderResolver

@JsonInclude(JsonInclude.Include.NON_NULL)
data class DevcontainerFeatureSet(
  val features: List<DevcontainerFeature> = emptyList()
) {

  /**
   * @param overrideFeatureInstallOrder list of features that override order of feature installation.
   * @param featureExtractor resolves a required feature that is not part of this set
   */
  suspend fun resolveDependencies(
    overrideFeatureInstallOrder: List<String>,
    featureExtractor: suspend (DevcontainerFeature) -> DevcontainerFeature
  ): List<DevcontainerFeature> {
    // Resolver output may include features absent from this set; only those are candidates for
    // extraction.
    return DevcontainerFeatureOrderResolver(this, overrideFeatureInstallOrder).order().map { feature ->
      if (feature !in features && feature.config.isRequired) {
        featureExtractor(feature)
      }
      else {
        // Features already in the set pass through unchanged, so the result follows the resolver's
        // order.
        feature
      }
    }
  }
}
