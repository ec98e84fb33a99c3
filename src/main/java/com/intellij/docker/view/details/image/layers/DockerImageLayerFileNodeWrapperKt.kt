@file:JvmName("DockerImageLayerFileNodeWrapperKt")

package com.intellij.docker.view.details.image.layers

import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.utils.getOrCreateScratchFile
import com.intellij.docker.utils.openInEditor
import com.intellij.docker.utils.selectInProjectView
import com.intellij.docker.view.details.shortenDockerId
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.annotations.RequiresEdt

/**
 * This method will export the tree node wrapper to a scratch file
 * and open it in the editor.
 *
 * To work properly, it must be called an a valid actual tree node,
 * because we will compute the path of the scratch file to create,
 * using the full path of the file in the container.
 *
 * @param project the current project
 * @param image the docker image ([info] must belong to this image)
 */
@RequiresEdt
internal fun DockerImageLayerFileNodeWrapper.openFileInEditorIfPossible(project: Project, image: DockerImageRuntime) {
  // Does nothing when the node has no preview temp file.
  info.tempFileForPreviewPath?.let {
    // The shortened image id keeps the same container path from different images in separate
    // scratch files.
    val scratchFilePath = "docker_image_${image.id.shortenDockerId()}/${info.path}"

    // Reads the whole preview file into memory on the event thread.
    val fileBytes = it.toFile().readBytes()

    // Runs the scratch file creation inside a write action.
    val scratchFile = runWriteAction {
      getOrCreateScratchFile(scratchFilePath, fileBytes, true)
    }

    val selectedScratchFile = scratchFile.selectInProjectView(project, false)

    selectedScratchFile.openInEditor(project, false)
  }
}
