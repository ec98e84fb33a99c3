/*
 * One element of the machine list decoded by PodmanCliOutput; all three capitalized keys are
 * required, since no property has a default.
 */
package com.intellij.docker.agent.cli.podman

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PodmanMachine(@SerialName("Name") val name: String,
                         @SerialName("Default") val default: Boolean,
                         @SerialName("Running") val running: Boolean)
