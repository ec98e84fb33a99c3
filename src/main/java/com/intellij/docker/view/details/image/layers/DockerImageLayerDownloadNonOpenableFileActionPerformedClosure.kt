package com.intellij.docker.view.details.image.layers

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

// The coroutine that actionPerformed launches: downloads the selected file of the layer
internal fun DockerImageLayerDownloadNonOpenableFileActionPerformedClosure(
  project: Project,
  action: DockerImageLayerDownloadNonOpenableFile,
  item: DockerImageLayerFileNodeWrapper,
): suspend CoroutineScope.() -> Unit = {
  downloadNonOpenableFile(project, action, item)
}
