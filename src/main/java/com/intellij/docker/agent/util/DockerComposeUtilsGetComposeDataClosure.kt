/*
 * Singleton function turning a path string into a Path via Paths.get.
 */
package com.intellij.docker.agent.util

import java.nio.file.Path
import java.nio.file.Paths

internal object DockerComposeUtilsGetComposeDataClosure : (String) -> Path {
  override fun invoke(path: String): Path = Paths.get(path)
}
