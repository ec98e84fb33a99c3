/*
 * Creates Docker server connections from the local Docker CLI contexts. It lists contexts through
 * a local CLI executor and compares each context's endpoint with the API URLs of the configured
 * Docker servers. Any context whose endpoint is not yet configured becomes a new TCP-configured
 * server, named after the context and registered with the remote servers manager.
 */
package com.intellij.docker.action

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.cli.DockerCliExecutor
import com.intellij.docker.utils.getDockerServers
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.ServerType
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.util.text.UniqueNameGenerator

class ImportDockerConnectionsFromContextsAction : DockerRuntimeAsyncAction() {

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override suspend fun actionPerformed(e: AnActionEvent, project: Project) {
    val dockerCliExecutor = DockerCliExecutor.createLocal()
    val contexts = dockerCliExecutor.contextsLs()
    val remoteServersManager = RemoteServersManager.getInstance()
    // The existing servers are read once, before the loop, and the endpoint and name checks below
    // use this snapshot.
    val dockerServers = getDockerServers()
    contexts.forEach { context ->
      val exists = dockerServers.none { (it.configuration as DockerCloudConfiguration).apiUrl == context.dockerEndpoint }
      if (exists) {
        // The context name is the starting point, made unique against the snapshot's server names
        // using the "docker-" prefix.
        val uniqueServerName =
          UniqueNameGenerator.generateUniqueName(context.name, "docker-", "", dockerServers.map { it.name })
        val server = remoteServersManager.createServer(DockerCloudType.getInstance() as ServerType<*>, uniqueServerName)
        (server.configuration as DockerCloudConfiguration).apiUrl = context.dockerEndpoint
        (server.configuration as DockerCloudConfiguration).customConfiguratorId = "DockerTcpConnectionConfigurator"
        // The server is registered only after its API URL and configurator id are set.
        remoteServersManager.addServer(server)
      }
    }
  }
}
