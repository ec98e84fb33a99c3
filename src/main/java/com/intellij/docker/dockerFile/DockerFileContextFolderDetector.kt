package com.intellij.docker.dockerFile

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.BaseProjectDirectories
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileSystem
import org.jetbrains.annotations.TestOnly

/**
 * Logs under the DockerFileRunConfigurationProducer category.
 */
private val logger: Logger by lazy { Logger.getInstance(com.intellij.docker.dockerFile.DockerFileRunConfigurationProducer::class.java) }


/**
 * Returns the path to a context folder for given Dockerfile, if it can be detected
 */
fun detectContextFolderForDockerfile(dockerFile: DockerPsiFile): String? {
  val virtualFile = dockerFile.virtualFile ?: return null
  val baseDir = BaseProjectDirectories.getInstance(dockerFile.project).getBaseDirectoryFor(virtualFile) ?: return null
  return detectContextFolderForDockerfile(LocalFileSystem.getInstance(), baseDir, virtualFile, dockerFile)
}

/**
 * Returns the path to a context folder for given Dockerfile, if it can be detected
 */
@TestOnly
fun detectContextFolderForDockerfile(
  fs: VirtualFileSystem,
  baseDirectory: VirtualFile,
  virtualFile: VirtualFile,
  dockerFile: DockerPsiFile,
): String? {
  // limiting the number of files looked up in the FS while walking up the parent folders
  val maxFilesToTraverse = 50
  val pathsToTraverse = dockerFile.localCopySourcePaths()
  // With no copy sources there is nothing to match, so no context folder is found.
  if (pathsToTraverse.isEmpty()) return null

  var contextPath = virtualFile.parent
  var isDefaultContextPath = true
  var filesTraversed = 0

  // Walks up from the Dockerfile's folder. isAncestor with strict=false still checks the base
  // directory itself, then stops above it.
  while (contextPath != null && FileUtil.isAncestor(baseDirectory.path, contextPath.path, false)) {
    for (path in pathsToTraverse) {
      ProgressManager.checkCanceled()
      // Absolute sources do not depend on the context folder, so they are skipped and do not count
      // toward the limit.
      if (!FileUtil.isAbsolute(path)) {
        // The limit counts relative lookups across all levels. With 5 sources, 10 folders are
        // checked in full before the 51st lookup returns null.
        if (maxFilesToTraverse <= filesTraversed++) {
          logger.info("Traversed $filesTraversed files while checking Dockerfile ${virtualFile.path}, exiting")
          return null
        }

        val localFile = fs.findFileByPath(FileUtil.join(contextPath.path, path))
        // only an existing non-directory file counts as a match
        if (localFile != null && localFile.exists() && !localFile.isDirectory) {
          // Dockerfile is at the root of a context folder - no need to specify it explicitly as it's set as the working directory by default
          logger.info("Detected context path ${contextPath.path} for Dockerfile ${virtualFile.path}")
          return if (isDefaultContextPath) null else contextPath.path
        }
      }
    }

    // no copy source found inside the current context path, navigating one folder up
    contextPath = contextPath.parent
    // After the first step up, a match is no longer the default folder and must be returned as an
    // explicit path.
    isDefaultContextPath = false
  }

  // no context folder found in any parent folders
  return null
}
