/*
 * Lists local features for a context path. It finds the enclosing devcontainer folder and searches
 * it up to ten levels deep for directories holding devcontainer-feature.json. Each match is
 * returned as a reference relative to the context path.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.devcontainers.DevcontainerPaths
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.invariantSeparatorsPathString

class LocalFeatureReferencesProvider : FeatureReferencesProvider {
  override suspend fun getReferences(contextPath: Path): List<DevcontainerResource.Ref> {
    val result = mutableListOf<DevcontainerResource.Ref>()
    val parentPath = contextPath.normalize()
    val devcontainerFolderPath = DevcontainerPaths.traverseUpUntilDevcontainerFolder(parentPath)
    // If no devcontainer folder is returned, the result stays empty.
    devcontainerFolderPath?.let { rootFolder ->
      Files.find(rootFolder,
                 10, { path, _ ->
                   Files.isDirectory(path) && Files.exists(path.resolve("devcontainer-feature.json"))
                 })
        .forEach { result.add(DevcontainerResource.Ref(getUnixRelPathWithDot(contextPath, it))) }
    }
    return result
  }

  private fun getUnixRelPathWithDot(contextPath: Path, featurePath: Path): String {
    val relPath = contextPath.relativize(featurePath).invariantSeparatorsPathString
    // A feature at .devcontainer/x relative to the context keeps its leading dot; sub/x becomes
    // ./sub/x.
    return if (relPath.startsWith(".")) relPath else "./$relPath"
  }
}
