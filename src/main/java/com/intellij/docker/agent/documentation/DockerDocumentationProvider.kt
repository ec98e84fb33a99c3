/*
 * Reads two bundled JSON resources, one for Docker and one for Docker Compose, into maps from a
 * key to a DockerDocumentationElement. Each call looks up and parses its resource again, since
 * nothing is cached between calls.
 */
package com.intellij.docker.agent.documentation

import com.fasterxml.jackson.core.type.TypeReference
import com.intellij.docker.agent.util.mapJsonTo

object DockerDocumentationProvider {
  @JvmStatic
  fun getDockerDocumentation(): Map<String, DockerDocumentationElement> {
    val docStream = DockerDocumentationProvider::class.java.getResource("/resources/docker_documentation.json")
    // A missing resource makes getResource return null, and that null, like a null mapping result,
    // falls through to an empty map.
    return docStream?.readText()?.mapJsonTo(object : TypeReference<Map<String, DockerDocumentationElement>>() {}) ?: emptyMap()
  }

  @JvmStatic
  fun getDockerComposeDocumentation(): Map<String, DockerDocumentationElement> {
    val docStream = DockerDocumentationProvider::class.java.getResource("/resources/docker_compose_documentation.json")
    return docStream?.readText()?.mapJsonTo(object : TypeReference<Map<String, DockerDocumentationElement>>() {}) ?: emptyMap()
  }
}
