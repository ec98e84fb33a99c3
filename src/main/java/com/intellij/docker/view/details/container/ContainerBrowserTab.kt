/*
 * Holds a container browser in a closable details tab. The browser is built only on refresh, when
 * the tab is selected and the runtime is running, and it is disposed when the runtime stops.
 * createComponent always returns the same panel, so onRefreshTab swaps that panel's content
 * between the browser and an empty-text placeholder.
 */
package com.intellij.docker.view.details.container

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.ui.utils.setContent
import com.intellij.docker.view.details.DockerDetailsTab
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.JBPanelWithEmptyText
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.BorderLayout
import java.util.function.Supplier
import javax.swing.JComponent

class ContainerBrowserTab(tabManager: DockerTabManager,
                          runtime: DockerApplicationRuntime) : DockerDetailsTab<DockerApplicationRuntime>(tabManager, runtime) {
  private val myMainContent = BorderLayoutPanel()

  /**
   * Built lazily, so the placeholder is only created the first time a stopped runtime is seen.
   */
  private val myEmptyComponent: JBPanelWithEmptyText by lazy {
    JBPanelWithEmptyText(BorderLayout())
      .withEmptyText(DockerBundle.message("DockerContainerBrowserTab.emptyText"))
      .withBorder(JBUI.Borders.empty())
  }

  override val isClosable: Boolean = true

  override val title: Supplier<String> = DockerBundle.messagePointer("DockerContainerBrowserTab.displayName")

  private var myBrowser: DockerContainerBrowser? = null

  override fun createComponent(): JComponent = myMainContent

  override fun onRefreshTab(selected: Boolean) {
    // A stopped runtime always resets to the placeholder, whether or not the tab is selected, and
    // the next selected refresh while running builds a fresh browser.
    if (!runtime.isRunning()) {
      myBrowser?.let {
        Disposer.dispose(it)
      }
      myBrowser = null
      myMainContent.setContent(myEmptyComponent)
      return
    }
    // Unselected tabs stay empty, and repeated refreshes reuse the existing browser instead of
    // creating another.
    if (!selected || myBrowser != null) {
      return
    }

    val browser = DockerContainerBrowser(project, runtime)
    myBrowser = browser
    myMainContent.setContent(browser)
  }

  override fun dispose() {
    myBrowser = null
  }
}
