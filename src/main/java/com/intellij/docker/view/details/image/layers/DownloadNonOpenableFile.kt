/*
 * Runs the download closure for one node under a background progress titled as downloading, and
 * suspends until it finishes.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.ide.IdeBundle
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress

internal suspend fun downloadNonOpenableFile(
  project: Project,
  owner: DockerImageLayerDownloadNonOpenableFile,
  node: DockerImageLayerFileNodeWrapper
) {
  withBackgroundProgress(project, IdeBundle.message("progress.text.downloading")) {
    // The closure receives the progress coroutine scope.
    DockerImageLayerDownloadNonOpenableFileActionPerformedClosure1x1(owner, node, project).invoke(this)
  }
}
