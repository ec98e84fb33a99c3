package com.intellij.docker.view.details

import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.ui.utils.setContent
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentFactory
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.ui.components.BorderLayoutPanel
import java.util.function.Supplier
import javax.swing.JComponent

/**
 * One tab of a runtime's details panel: the runtime's header on top and the tab's own component
 * below, wrapped in a [Content] of the [tabManager].
 */
abstract class DockerDetailsTab<R : DockerRuntime>(
  val tabManager: DockerTabManager,
  val runtime: R,
  val preferredPosition: Int? = null,
) : Disposable {
  abstract val title: Supplier<String>

  abstract val isClosable: Boolean

  val project: Project get() = tabManager.project

  private val myHeaderPanel = BorderLayoutPanel()
  private var myHeader: Scaffold? = null

  protected abstract fun createComponent(): JComponent

  /**
   * Called on every refresh of the tab; [selected] tells whether the tab is the one shown.
   */
  protected open fun onRefreshTab(selected: Boolean) {}

  val content: Content by lazy {
    recomputeHeader()
    val panel = BorderLayoutPanel().addToTop(myHeaderPanel).addToCenter(createComponent())
    ContentFactory.getInstance().createContent(panel, title.get(), false).also {
      it.isCloseable = isClosable
    }
  }

  val isContentSelected: Boolean get() = tabManager.contentManager.selectedContent === content

  /**
   * Rebuilds the header from the runtime, e.g. once a deferred runtime has computed its result.
   */
  @RequiresEdt
  fun recomputeHeader() {
    val header = Scaffold { runtime.getHeaderComponent(this) }
    myHeader = header
    myHeaderPanel.setContent(header.component)
  }

  @RequiresEdt
  open fun refreshTab(selected: Boolean) {
    myHeader?.refresh()
    onRefreshTab(selected)
  }
}
