/*
 * Loads bundled JSON resources into string-keyed maps of DockerCliOption, one for the build
 * command and one for the run command. Each call rereads and reparses its resource, with no
 * caching.
 */
package com.intellij.docker.agent.cli.model

import com.fasterxml.jackson.core.type.TypeReference
import com.intellij.docker.agent.util.mapJsonTo

object DockerCliOptionsModelProvider {
  @JvmStatic
  fun getDockerBuildOptions(): Map<String, DockerCliOption> {
    // A missing resource yields an empty map rather than an exception.
    val jsonStr = javaClass.getResource("/resources/docker_build.json")
                    ?.readBytes()
                    ?.toString(Charsets.UTF_8)
                  ?: return emptyMap()
    // If mapJsonTo returns null, callers still get an empty map.
    return jsonStr.mapJsonTo(object : TypeReference<Map<String, DockerCliOption>>() {}) ?: emptyMap()
  }

  @JvmStatic
  fun getDockerRunOptions(): Map<String, DockerCliOption> {
    val jsonStr = javaClass.getResource("/resources/docker_run.json")
                    ?.readBytes()
                    ?.toString(Charsets.UTF_8)
                  ?: return emptyMap()
    return jsonStr.mapJsonTo(object : TypeReference<Map<String, DockerCliOption>>() {}) ?: emptyMap()
  }
}
