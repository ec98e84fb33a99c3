/*
 * Lays out XDG cache, data and config homes under /.jbdevcontainer, finds the host directory to
 * mount as sources from a devcontainer config path, and creates that root as root in the agent
 * container. Create the directory before granting access, since chmod on a missing path fails.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.remote.awaitAndThrowExceptionOnError
import com.intellij.docker.agent.remote.execCommandAsRoot
import java.nio.file.Path
import kotlin.io.path.name

object DevcontainerPaths {
  private const val DEVCONTAINERS_XDG_CACHE = "/.jbdevcontainer"
  private const val DEVCONTAINERS_XDG_CONFIG = "$DEVCONTAINERS_XDG_CACHE/config"
  const val HOST_CONFIG_PATH = "$DEVCONTAINERS_XDG_CONFIG/JetBrains/host-config.json"
  const val DIST_DIR = "$DEVCONTAINERS_XDG_CACHE/JetBrains/RemoteDev/dist"
  val XDG_ENVS = mapOf(
    "XDG_CACHE_HOME" to DEVCONTAINERS_XDG_CACHE,
    "XDG_DATA_HOME" to "$DEVCONTAINERS_XDG_CACHE/data",
    "XDG_CONFIG_HOME" to DEVCONTAINERS_XDG_CONFIG
  )

  /**
   * For example, "p/.devcontainer.json" and "p/.devcontainer/a/devcontainer.json" both give "p",
   * and "p/devcontainer.json" also gives "p"; a relative path starting with .devcontainer gives
   * null.
   */
  fun computeSourcesMountPath(from: Path): Path? {
    return when {
      // no base path if the source dir is inside '.devcontainer'
      from.normalize().toString().startsWith(".devcontainer") -> null
      from.name == ".devcontainer.json" -> from.parent
      traverseUpUntilDevcontainerFolder(from)?.parent != null -> traverseUpUntilDevcontainerFolder(from)!!.parent
      from.parent?.name != ".devcontainer" -> from.parent
      else -> null
    }
  }

  fun traverseUpUntilDevcontainerFolder(from: Path): Path? {
    // Starts at the given path and walks up, returning the nearest .devcontainer directory, or
    // null once it passes the root.
    return generateSequence(from) { it.parent }.firstOrNull { it.name == ".devcontainer" }
  }

  suspend fun Devcontainer.createDefaultDevcontainerDirs() {
    val agentContainer = this.agentContainer
    agentContainer.execCommandAsRoot("mkdir", "-p", DEVCONTAINERS_XDG_CACHE).awaitAndThrowExceptionOnError()
  }

  suspend fun Devcontainer.provideFullAccessToDevcontainerDirs() {
    val agentContainer = this.agentContainer
    // Opens everything currently under the root to any container user.
    agentContainer.execCommandAsRoot("chmod", "-R", "777", DEVCONTAINERS_XDG_CACHE).awaitAndThrowExceptionOnError()
  }
}
