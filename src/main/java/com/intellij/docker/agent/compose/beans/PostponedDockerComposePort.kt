/*
 * Holds a compose port as its raw string and writes it back unchanged.
 */
package com.intellij.docker.agent.compose.beans

import com.fasterxml.jackson.annotation.JsonValue

data class PostponedDockerComposePort(@JsonValue val value: String) : DockerComposePortVariant()
