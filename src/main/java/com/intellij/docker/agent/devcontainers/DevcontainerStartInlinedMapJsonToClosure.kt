/*
 * A Jackson type token whose anonymous subclass keeps the full LifecycleScript type available for
 * deserialization.
 */
package com.intellij.docker.agent.devcontainers

import com.fasterxml.jackson.core.type.TypeReference
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties

class DevcontainerStartInlinedMapJsonToClosure : TypeReference<DevcontainerProperties.LifecycleScript>() {}
