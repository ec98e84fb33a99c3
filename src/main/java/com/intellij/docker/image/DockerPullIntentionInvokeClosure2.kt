package com.intellij.docker.image

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.DockerRepoTag
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.remoteServer.configuration.RemoteServer
import kotlinx.coroutines.CoroutineScope

// The coroutine that invoke launches for the element: it runs the pull of config on server
internal fun DockerPullIntentionInvokeClosure2(
  element: PsiElement,
  project: Project,
  server: RemoteServer<DockerCloudConfiguration>,
  config: DockerRepoTag,
  intention: DockerPullIntention,
  editor: Editor,
): suspend CoroutineScope.() -> Unit = {
  DockerPullIntentionInvokeClosure2x1(project, server, config, intention, editor).invoke(this)
}
