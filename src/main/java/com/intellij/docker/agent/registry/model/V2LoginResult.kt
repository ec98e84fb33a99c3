/*
 * Login response whose token Jackson reads from either a "token" or an "access_token" JSON key.
 */
package com.intellij.docker.agent.registry.model

import com.fasterxml.jackson.annotation.JsonAlias
import com.fasterxml.jackson.annotation.JsonProperty

internal data class V2LoginResult(@JsonProperty("token") @JsonAlias("access_token") val token: String)
