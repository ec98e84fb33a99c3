/*
 * Pairs registry user data with a web address in one value.
 */
package com.intellij.docker.agent.registry.model

import com.intellij.docker.agent.util.WebAddress

internal data class RegistryV2Context(val userdata: DockerRegistry.Userdata, val address: WebAddress)
