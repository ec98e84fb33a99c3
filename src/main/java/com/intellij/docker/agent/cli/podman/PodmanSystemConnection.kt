/*
 * One element of the connection list decoded by PodmanCliOutput; Name, URI and Identity must all
 * be present as strings, none has a default.
 */
package com.intellij.docker.agent.cli.podman

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PodmanSystemConnection(@SerialName("Name") val name: String,
                                  @SerialName("URI") val uri: String,
                                  @SerialName("Identity") val identity: String)
