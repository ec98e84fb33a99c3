/*
 * Saves the whole image as a tar stream and finds the nested layer tar named by the node. It then
 * reads the bytes of the entry at the node's path and closes the stream. Under a write action, it
 * stores the bytes as a scratch file in a folder named after the shortened image id, then selects
 * that file on the EDT.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.docker.agent.util.TarCompressionUtil
import com.intellij.docker.agent.util.execOnIO
import com.intellij.docker.utils.getOrCreateScratchFile
import com.intellij.docker.utils.selectInProjectView
import com.intellij.docker.view.details.shortenDockerId
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.firstOrNull

// Extracts the selected file from the saved image tar into a scratch file and selects it in the project view.
internal class DockerImageLayerDownloadNonOpenableFileActionPerformedClosure1x1(
  private val action: DockerImageLayerDownloadNonOpenableFile,
  private val fileInfo: DockerImageLayerFileNodeWrapper,
  private val project: Project,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    val image = action.image
    val connection = image.context.agent.dockerClient.saveImageCmd(image.id).execOnIO()
    val content = withContext(Dispatchers.IO) {
      val rootTarStream = TarCompressionUtil.getTarEntries(connection!!).firstOrNull { fileInfo.info.parentTarFileName == it.entry.name }
                            ?.stream
                          ?: return@withContext null
      val fileEntry = TarCompressionUtil.getTarEntries(rootTarStream).firstOrNull { it.entry.name == fileInfo.info.path }
      fileEntry?.stream?.readAllBytes()
    }
    withContext(Dispatchers.IO) {
      connection.close()
    }
    // Nothing is written when either tar entry is missing or the path climbs out of the image's
    // scratch folder.
    if (content == null || !staysInsideBase(fileInfo.info.path)) return
    val vFile = writeAction {
      val scratchFilePath = "docker_image_${image.id.shortenDockerId()}/${fileInfo.info.path}"
      getOrCreateScratchFile(scratchFilePath, content, true)
    }
    withContext(Dispatchers.EDT) {
      vFile.selectInProjectView(project, true)
    }
  }

  /**
   * Tracks directory depth segment by segment, splitting on / or \\. For example, a/../../b drops
   * to -1 at the second .. and is rejected, while ./a/../b ends at depth 1 and passes.
   */
  private fun staysInsideBase(relativePath: String): Boolean {
    var depth = 0
    for (segment in relativePath.split('/', '\\')) {
      when (segment) {
        "", "." -> {}
        ".." -> if (--depth < 0) return false
        else -> depth++
      }
    }
    return true
  }
}
