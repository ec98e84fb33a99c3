/*
 * Captures the generic type DevcontainerFeature.Manifest so Jackson can read a manifest despite
 * type erasure.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.fasterxml.jackson.core.type.TypeReference
import com.intellij.docker.agent.devcontainers.model.DevcontainerFeature

class OCIFeatureDownloaderParseManifestInlinedReadValueClosure : TypeReference<DevcontainerFeature.Manifest>() {}
