package com.intellij.docker.agent.registry.model

/** Username & Password */
private data class Credential(val username: String, val password: String)
