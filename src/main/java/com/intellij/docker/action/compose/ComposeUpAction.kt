/*
 * Provides the deploy/start action group for a compose service or compose application selected in
 * the services view. update picks the icon and label from the selected runtime, and getChildren
 * asks createActions for child actions built by DockerComposeServiceActions. When createActions
 * yields null, the group falls back to the children supplied by its base class.
 */
package com.intellij.docker.action.compose

import com.intellij.docker.DockerRunConfigurationCreator
import com.intellij.docker.action.MaybeSingeActionPopupGroup
import com.intellij.docker.compose.DockerComposeServiceActions
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.docker.runtimes.ComposeServiceRuntime
import com.intellij.docker.runtimes.DockerRuntimeBase
import com.intellij.docker.runtimes.isContainsContainers
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.platform.clouds.CloudsBundle
import com.intellij.util.containers.nullize

class ComposeUpAction : MaybeSingeActionPopupGroup() {
  override fun update(e: AnActionEvent) {
    // The base update runs first so the icon and text set below are the ones that remain.
    super.update(e)
    when (ServiceViewActionUtils.getTarget(e, DockerRuntimeBase::class.java)) {
      is ComposeServiceRuntime -> {
        e.presentation.icon = AllIcons.Actions.Execute
        e.presentation.text = DockerBundle.message("action.Docker.RemoteServers.StartComposeService.text")
      }
      else -> {
        e.presentation.icon = AllIcons.Nodes.Deploy
        e.presentation.text = CloudsBundle.message("action.Servers.Deploy.text")
      }
    }
  }

  override fun getChildren(e: AnActionEvent?): Array<AnAction> {
    val actions = if (e != null) createActions(e) else null
    // A null from createActions (no event, no project, no runtime target, an unsupported runtime
    // type or no actions) means the base class children are used instead.
    return actions ?: super.getChildren(e)
  }

  private fun createActions(event: AnActionEvent): Array<AnAction>? {
    val project = event.project ?: return null
    val runtime = ServiceViewActionUtils.getTarget(event, DockerRuntimeBase::class.java) ?: return null
    val runConfigCreatorHelper = DockerRunConfigurationCreator(project, DefaultRunExecutor.getRunExecutorInstance())
    val virtualFile = runtime.computeVirtualFile()
    val server = runtime.context.server
    return when (runtime) {
      is ComposeServiceRuntime -> {
        // A service whose runtime reports existing containers, or one with no backing compose
        // file, gets no per-service children here.
        if (runtime.isContainsContainers || virtualFile == null) {
          null
        }
        else {
          val factory = DockerComposeServiceActions.ForSingleService(runtime.serviceName, runConfigCreatorHelper, virtualFile, server)
          // nullize turns an empty action list into null, so an empty result also falls back to
          // the base children.
          factory.createActions().nullize()?.toTypedArray()
        }
      }
      is ComposeApplicationRuntime -> {
        // Application-wide actions are built only for a valid runtime that has a compose file.
        if (runtime.isValidRuntime() && virtualFile != null) {
          DockerComposeServiceActions.ForAllServices(runConfigCreatorHelper, virtualFile, server).createActions().nullize()?.toTypedArray()
        }
        else {
          null
        }
      }
      else -> null
    }
  }
}
