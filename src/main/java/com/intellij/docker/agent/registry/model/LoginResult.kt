package com.intellij.docker.agent.registry.model

/**
 * Holds the token read from a login response.
 */
private data class LoginResult(val token: String)
