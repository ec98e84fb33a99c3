/*
 * Rewrites mount sources through the agent path mapper, one mount at a time.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.Mount
import com.intellij.docker.agent.DockerAgentPathMapper

internal class MountMapper(private val pathMapper: DockerAgentPathMapper) {
  private fun expandPath(mount: Mount): Mount {
    val source = mount.source
    // Mounts without a source are passed over, and the same Mount instance that came in is always
    // returned.
    source?.let {
      mount.withSource(pathMapper.mapPath(it))
    }

    return mount
  }

  fun expandPath(mounts: List<Mount>) = mounts.map { expandPath(it) }
}
