/*
 * Supplies the details view for the images group as a single non-closable tab that hosts an image
 * pull panel. The panel is built lazily the first time either createComponent or pullImage needs
 * it. It is registered with the tab as its disposable parent, so it is disposed together with the
 * tab. pullImage forwards to that panel and returns its future of auxiliary response details.
 */
package com.intellij.docker.view.details.image

import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.agent.progress.DockerResponseItem
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.runtimes.DockerRuntimeDetailsProvider
import com.intellij.docker.view.details.DockerDetailsTab
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CompletableFuture
import javax.swing.JComponent

internal class DockerImagesGroupDetailsProvider(private val runtime: DockerGroupRuntime.ImagesGroup) : DockerRuntimeDetailsProvider {
  override val tabsHelpId = "docker.images.console"

  override fun provideTabsForTabManager(tabManager: DockerTabManager): List<DockerDetailsTab<*>> = listOf(
    ImagePullTab(tabManager, runtime)
  )

  class ImagePullTab(tabManager: DockerTabManager, runtime: DockerGroupRuntime.ImagesGroup) :
    DockerDetailsTab<DockerGroupRuntime.ImagesGroup>(tabManager, runtime) {

    // Registering here ties the panel's lifetime to this tab, which is why the tab's own dispose()
    // has nothing to release.
    private val myPanel by lazy { ImagePullPanel(this.project, runtime).also { Disposer.register(this, it) } }

    override val title = DockerBundle.messagePointer("DockerImageGroupDetails.ImagePullTab.title")

    // The pull tab is never closable.
    override val isClosable: Boolean = false

    override fun createComponent(): JComponent = myPanel.mainPanel

    override fun dispose() {}

    fun pullImage(tag: DockerRepoTag): CompletableFuture<List<DockerResponseItem.AuxDetail>> {
      return myPanel.pullImage(tag)
    }
  }
}
