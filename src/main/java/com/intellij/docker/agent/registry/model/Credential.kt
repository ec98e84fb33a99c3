package com.intellij.docker.agent.registry.model

/** Username & Password */
internal data class Credential(val username: String, val password: String)
