/*
 * Derives a workspace subfolder from the model path through DevcontainerPaths; the result is null
 * without a model path.
 */
package com.intellij.docker.agent.devcontainers.buildStrategy

import com.intellij.docker.agent.devcontainers.DevcontainerPaths

import java.nio.file.Paths

internal fun DevcontainerBuildStrategy.GitData.computeWorkspaceFolderFromModelPath(): String? {
  return modelPath?.let { path ->
    DevcontainerPaths.computeSourcesMountPath(Paths.get(path))?.toString()
  }
}
