/*
 * Rewrites Docker bind mounts so that each host path goes through the path mapper, and picks an
 * SELinux context for each bind. The public array overload applies the private single-bind version
 * to each element and returns a new array. The SELinux relabel setting is looked up again for
 * every bind.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.Bind
import com.github.dockerjava.api.model.SELContext
import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.ServicesRegistrar
import org.slf4j.LoggerFactory
import java.nio.file.Path

internal class VolumeMapper(private val pathMapper: DockerAgentPathMapper) {
  /**
   * Create a new bind object, replacing every local path to the mapped counterpart path
   */
  private fun expandPath(bind: Bind): Bind {
    val mappedPath = pathMapper.mapPath(bind.path)
    val hostPath = Path.of(mappedPath)

    // If the service registry has no advanced-settings service, the label is off.
    var applySELinuxLabel = ServicesRegistrar.get(ServicesRegistrar.ADVANCED_SETTINGS_SERVICE)
                              ?.getBoolean("docker.selinux.label.volumes") ?: false

    if (applySELinuxLabel) {
      // Because && binds tighter than ||, labelling is switched off for absolute paths with fewer
      // than two name elements, such as "/" or "/usr", and for the user's home directory whether
      // or not it is absolute.
      if (hostPath.isAbsolute && hostPath.nameCount < 2 || hostPath == Path.of(System.getProperty("user.home"))) {
        applySELinuxLabel = false
      }
      if (!applySELinuxLabel) {
        @Suppress("WrongPropertyKeysInUtilityClass", "HardCodedStringLiteral")
        LoggerFactory.getLogger(VolumeMapper::class.java)
          .warn("Applying selinux label to system directory can make your machine inoperable, selinux label won't be applied to $hostPath")
      }
    }

    // The volume and access mode are copied unchanged; only the host path and the SELinux context
    // differ from the input bind.
    return Bind(mappedPath, bind.volume, bind.accessMode, if (applySELinuxLabel) SELContext.shared else SELContext.DEFAULT)
  }

  /**
   * Create a sequence of bind objects, replacing every local path to the mapped counterpart path
   */
  fun expandPath(binds: Array<Bind>): Array<Bind> {
    return binds.map(::expandPath).toTypedArray()
  }
}
