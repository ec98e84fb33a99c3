/*
 * Builds the coroutine body that pulls an image. It gets or creates a connection to the chosen
 * server, then on the EDT selects the images runtime group and starts the pull there. Any
 * exception caught along the way is shown as an error balloon in the editor.
 */
package com.intellij.docker.image

import com.intellij.codeInsight.hint.HintUtil
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.agent.progress.DockerResponseItem
import com.intellij.docker.agent.util.safeCatching
import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.docker.ui.utils.select
import com.intellij.docker.ui.utils.show
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.util.io.await
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Connects to the server, starts the pull in the images group and reports a failure in a balloon
internal fun DockerPullIntentionInvokeClosure2x1(
  project: Project,
  server: RemoteServer<DockerCloudConfiguration>,
  config: DockerRepoTag,
  intention: DockerPullIntention,
  editor: Editor,
): suspend CoroutineScope.() -> Unit = {
  safeCatching {
    // Suspends until the connection future completes; a failure here is caught by safeCatching and
    // reported below.
    val connection = DockerServerRuntimesManager.getInstance(project).getOrCreateConnection(server).await()
    withContext(Dispatchers.EDT) {
      // The safe cast yields null when no images group exists, which leads to the failed stage
      // below.
      val imagesGroup = connection.context.runtimesManager.runtimeGroups.find { it is DockerGroupRuntime.ImagesGroup } as? DockerGroupRuntime.ImagesGroup
      if (imagesGroup != null) {
        imagesGroup.select()
        imagesGroup.pullImage(config)
      }
      else CompletableFuture.failedStage<List<DockerResponseItem.AuxDetail>>(RuntimeException("Can't find images group"))
    }
  }
    .exceptionOrNull()
    ?.message
    ?.let {
      // Only exceptions with a non-null message produce a balloon, and the balloon is built on the
      // EDT because it is a Swing component.
      withContext(Dispatchers.EDT) {
        val label = HintUtil.createErrorLabel(it.asNlsSafe())
        intention.createErrorBalloon(label).show(editor)
      }
    }
}
