/*
 * Captures the generic type DevcontainerFeature.FeatureConfig so Jackson can deserialize into it.
 */
package com.intellij.docker.agent.devcontainers.model

import com.fasterxml.jackson.core.type.TypeReference

class DevcontainerFeatureFeatureConfigCompanionFromStringInlinedReadValueClosure : TypeReference<DevcontainerFeature.FeatureConfig>()
