/*
 * Supplies the root of the Docker tree in the Services view. Each configured Docker server is
 * turned into its runtime, and the runtimes are sorted by natural order. The view is then given
 * each runtime's contributor, which fills in the subtree below it. The companion holds the shared
 * tool window descriptor, action groups and data provider. It also has a refresh helper that other
 * code calls to make the Services view rebuild its structure.
 */
package com.intellij.docker.view

import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerIcons
import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.withNaturalSorting
import com.intellij.execution.services.ServiceEventListener
import com.intellij.execution.services.ServiceViewContributor
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.ServiceViewLazyContributor
import com.intellij.execution.services.ServiceViewToolWindowDescriptor
import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.application.ConfigImportHelper
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.util.PlatformUtils
import javax.swing.Icon

class DockerMainServiceViewContributor : ServiceViewContributor<DockerRuntimeServiceViewContributor>, ServiceViewLazyContributor {

  private val myServersManager: RemoteServersManager = RemoteServersManager.getInstance()
  private val myCloudType: DockerCloudType = DockerCloudType.getInstance()

  /**
   * On a new Ultimate install that has no Docker server configured, one default server is created
   * so the tree is not empty.
   */
  init {
    if (PlatformUtils.isIdeaUltimate() && ConfigImportHelper.isNewUser() && myServersManager.getServers(myCloudType).isEmpty()) {
      myServersManager.addServer(myServersManager.createServer(myCloudType))
    }
  }

  override fun getViewDescriptor(project: Project): ServiceViewDescriptor = CONTRIBUTOR_DESCRIPTOR

  override fun getServices(project: Project): List<DockerRuntimeServiceViewContributor> {
    val servers = myServersManager.getServers(myCloudType)
    val manager = DockerServerRuntimesManager.getInstance(project)
    // Servers are mapped to runtimes first so natural sorting runs on the runtimes; only then is
    // each runtime swapped for its view contributor.
    return servers.asSequence().map { manager.getServerRuntime(it) }.withNaturalSorting().map { it.serviceViewContributor }.toList()
  }

  override fun getServiceDescriptor(project: Project, service: DockerRuntimeServiceViewContributor): ServiceViewDescriptor {
    return service.getViewDescriptor(project)
  }

  companion object {
    private val logger: Logger = Logger.getInstance(DockerMainServiceViewContributor::class.java)

    /**
     * The trace text is built only when trace logging is enabled. The structure-changed event is
     * then published synchronously on the application message bus for the given contributor.
     */
    fun refresh(target: ServiceViewContributor<*>, trace: ()->String) {
      if (logger.isTraceEnabled) logger.trace(trace())
      val messageBus = com.intellij.openapi.application.ApplicationManager.getApplication().messageBus
      messageBus.syncPublisher<ServiceEventListener>(ServiceEventListener.TOPIC).handle(
        ServiceEventListener.ServiceEvent.createEvent(
          ServiceEventListener.EventType.SERVICE_STRUCTURE_CHANGED,
          target,
          DockerMainServiceViewContributor::class.java
        )
      )
    }

    /**
     * Shared with the per-runtime node descriptors so every node shows the same toolbar and popup
     * actions.
     */
    internal val DOCKER_ACTION_GROUPS: ActionGroups =
      ActionGroups("Docker.RemoteServersViewToolbar", "Docker.RemoteServersViewToolbar.Top", "Docker.RemoteServersViewPopup")
    /**
     * Registers the Docker tool window: its id, icon and stripe title, plus the shared actions and
     * data provider. getDataProvider reads DATA_PROVIDER only when called, so the provider being
     * declared later in the companion does not matter.
     */
    private val CONTRIBUTOR_DESCRIPTOR: ServiceViewDescriptor = object : SimpleServiceViewDescriptor(
      DockerBundle.message("DockerServiceViewContributor.contributor.descriptor.name"), DockerIcons.Docker, DOCKER_TOOL_WINDOW_ID
    ), ServiceViewToolWindowDescriptor {
      override fun getDataProvider(): DataProvider {
        return DATA_PROVIDER
      }

      override fun getToolbarActions(): ActionGroup {
        return DOCKER_ACTION_GROUPS.toolbarActions
      }

      override fun getPopupActions(): ActionGroup {
        return DOCKER_ACTION_GROUPS.popupActions
      }

      override fun getToolWindowId(): String {
        return DOCKER_TOOL_WINDOW_ID
      }

      override fun getToolWindowIcon(): Icon {
        return DockerIcons.Docker_toolwin
      }

      override fun getStripeTitle(): String {
        return DockerBundle.message("DockerServiceViewContributor.contributor.descriptor.name")
      }
    }
    /**
     * Answers only the delete-element request, with a new delete provider each time; every other
     * data id gets null.
     */
    private val DATA_PROVIDER = DataProvider { dataId: String ->
      return@DataProvider when {
        PlatformDataKeys.DELETE_ELEMENT_PROVIDER.`is`(dataId) -> DockerServiceViewDeleteProvider()
        else -> null
      }
    }
  }
}

/**
 * Used both as the descriptor's tool window id and as the id returned by getToolWindowId.
 */
const val DOCKER_TOOL_WINDOW_ID: String = "Docker"
