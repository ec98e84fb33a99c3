/*
 * Pushes a Docker image: asks for push settings in a dialog, waits for the push to finish, then
 * refreshes the target registry's view.
 */
package com.intellij.docker.action.images

import com.intellij.docker.registry.showPushImageDialog
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.utils.awaitOnIO
import com.intellij.docker.view.registry.DockerRegistryProvider
import com.intellij.openapi.actionSystem.AnActionEvent

class PushImageAction : ImageActionBase() {
  override suspend fun doPerformAction(e: AnActionEvent, runtime: DockerImageRuntime) {
    val project = e.project ?: return
    val model = showPushImageDialog(runtime.presentableName, project) ?: return
    runtime.push(project, model).awaitOnIO()
    // Without a registry in the dialog's model, nothing is refreshed.
    val registry = model.registry ?: return
    DockerRegistryProvider.getProvider(registry).refresh(registry)
  }
}
