/*
 * Captures the generic type List<DevcontainerImageMetadataModel> so Jackson keeps the element
 * type.
 */
package com.intellij.docker.agent.devcontainers.model

import com.fasterxml.jackson.core.type.TypeReference

class DevcontainerImageMetadataModelCompanionFromStringInlinedReadValueClosure : TypeReference<List<DevcontainerImageMetadataModel>>()
