package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.devcontainers.model.DevcontainerFeature

/**
 * A feature unpacked into [cachePath], with the config read from its devcontainer-feature.json.
 */
data class FeatureExtractResult(val cachePath: String, val config: DevcontainerFeature.FeatureConfig)
