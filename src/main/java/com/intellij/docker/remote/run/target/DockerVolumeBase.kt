/*
 * Volumes that map relative paths under a fixed target root.
 */
package com.intellij.docker.remote.run.target

import com.intellij.execution.target.TargetEnvironment
import com.intellij.openapi.util.io.FileUtil

abstract class DockerVolumeBase(override val targetRoot: String) : TargetEnvironment.Volume {
  /**
   * The path is canonicalised with '/' separators, so targetRoot "/opt/app" with "../lib" gives
   * "/opt/lib".
   */
  override fun resolveTargetPath(relativePath: String): String = FileUtil.toCanonicalPath("$targetRoot/$relativePath", '/')
}
