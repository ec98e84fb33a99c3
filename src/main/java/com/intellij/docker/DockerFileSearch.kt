package com.intellij.docker

import com.intellij.docker.dockerFile.DockerFileType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.concurrency.Promise
import java.util.concurrent.CompletableFuture

/**
 * Finds the Dockerfiles of a project, to offer them where a Dockerfile is chosen.
 */
@Service(Service.Level.APP)
class DockerFileSearch {
  /**
   * Searches the project's base directory off the calling thread; hidden directories (whose name
   * starts with a dot) are skipped. Files come in directory walk order.
   */
  fun promiseDockerFiles(project: Project): Promise<List<VirtualFile>> =
    Promise(CompletableFuture.supplyAsync {
      val baseDir = project.basePath?.let { LocalFileSystem.getInstance().findFileByPath(it) }
      val result = mutableListOf<VirtualFile>()
      if (baseDir != null) collectDockerFiles(baseDir, result)
      result
    })

  private fun collectDockerFiles(dir: VirtualFile, result: MutableList<VirtualFile>) {
    for (child in dir.children ?: return) {
      if (child.isDirectory) {
        if (!child.name.startsWith(".")) collectDockerFiles(child, result)
      }
      else if (DockerFileType.DOCKER_FILE_TYPE.isMyFileType(child)) {
        result.add(child)
      }
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(): DockerFileSearch = service()
  }
}
