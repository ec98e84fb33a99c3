/*
 * Holds a single token string as the result of a login.
 */
package com.intellij.docker.agent.registry.model

internal data class LoginResult(val token: String)
