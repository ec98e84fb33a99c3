/*
 * Shows a dashboard tab that lists the children of a devcontainers group. Each row holds the
 * container's status icon and clickable name, then the devcontainer's presentable name in bold
 * parentheses and its created-from text in grey, each only when present. A single list model is
 * filled on refresh and read by the scaffold's renderer. Children that cannot be read as a
 * devcontainer are logged as errors but still shown with their icon and name.
 */
package com.intellij.docker.view.details.container

import com.intellij.docker.agent.devcontainers.Devcontainer.Companion.asDevcontainer
import com.intellij.docker.agent.devcontainers.createdFromPresentableText
import com.intellij.docker.agent.devcontainers.presentableName
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.runtimes.DockerRuntimeDetailsProvider
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.docker.ui.utils.select
import com.intellij.docker.view.details.DockerAbstractDashboardTab
import com.intellij.docker.view.details.DockerDetailsTab
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.openapi.diagnostic.logger
import com.intellij.ui.SimpleTextAttributes
import javax.swing.DefaultListModel

internal class DockerDevcontainersGroupDetailsProvider(private val runtime: DockerGroupRuntime.DevcontainersGroup) : DockerRuntimeDetailsProvider {
  override fun provideTabsForTabManager(tabManager: DockerTabManager): List<DockerDetailsTab<*>> {
    return listOf(object : DockerAbstractDashboardTab<DockerGroupRuntime.DevcontainersGroup>(tabManager, runtime) {
      override fun createScaffold(): Scaffold {
        return Scaffold {
          scrollableSegment {
            segment(myContainersModel) {
              // For example, a child "web" with presentable name "Env" renders as "web (Env)",
              // followed by the grey created-from text if there is one.
              cellRenderer = { container ->
                val renderer = this
                renderer.icon = container.status.icon
                renderer.append(container.presentableName, SimpleTextAttributes.LINK_ATTRIBUTES, Runnable { container.select() })

                val devcontainer = container.agentContainer.asDevcontainer()
                if (devcontainer == null) {
                  // Rendering goes on after logging, so the row keeps its icon and link and only
                  // the extra parts are left out.
                  logger.error("${container.presentableName} is not devcontainer")
                }
                else {
                  devcontainer.presentableName?.let {
                    renderer.appendSpace()
                    renderer.append("($it)", SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
                  }

                  devcontainer.createdFromPresentableText?.let {
                    renderer.appendSpace()
                    renderer.append(it.asNlsSafe(), SimpleTextAttributes.GRAYED_ATTRIBUTES)
                  }
                }
              }
            }
          }
        }
      }

      // Clears before refilling so that repeated refreshes do not duplicate rows, whatever the
      // value of selected.
      override fun onRefreshTab(selected: Boolean) {
        myContainersModel.clear()
        myContainersModel.addAll(getMyContainers())
      }
    })
  }

  private fun getMyContainers() = runtime.children

  /**
   * Shared by the renderer and by onRefreshTab, and empty until the first refresh.
   */
  private val myContainersModel = DefaultListModel<DockerApplicationRuntime>()

  companion object {
    // Used only to report children whose agent container does not convert to a devcontainer.
    private val logger = logger<DockerDevcontainersGroupDetailsProvider>()
  }
}
