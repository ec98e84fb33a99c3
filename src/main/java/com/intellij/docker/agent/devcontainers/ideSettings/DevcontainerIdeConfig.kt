/*
 * Root of the IDE settings block, and the jetbrains entry may be absent.
 */
package com.intellij.docker.agent.devcontainers.ideSettings

import kotlinx.serialization.Serializable

@Serializable
data class DevcontainerIdeConfig(val jetbrains: DevcontainerIntellijIdeConfig? = null)
