/*
 * Keeps an ordered list of detail tabs in step with a content manager that shows their contents as
 * tabs. addTab puts a tab in the list at its clamped preferred position and inserts its content
 * right after the preceding tab's content. A listener refreshes newly added content and disposes a
 * tab when its content is removed. Disposal sets a flag that turns the EDT methods into no-ops and
 * clears the list; the content manager and every added tab are registered as disposable children.
 */
package com.intellij.docker.view.details

import com.intellij.docker.ui.utils.withoutBorder
import com.intellij.execution.services.ServiceViewUIUtils
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.EdtNoGetDataProvider
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.TabbedPaneWrapper
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener
import com.intellij.ui.content.impl.ContentManagerImpl
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.containers.ConcurrentList
import com.intellij.util.containers.ContainerUtil

import java.awt.Dimension

import javax.swing.JComponent

import org.jetbrains.annotations.NonNls

@Suppress("HardCodedStringLiteral")
class DockerTabManager(val project: Project) : Disposable {
  private val myContentManager = MyContentManager(project)
  /**
   * This order is the intended tab order, and the listener looks tabs up by content event index,
   * so the positions here must match content indexes.
   */
  private val myTabs: ConcurrentList<DockerDetailsTab<*>> = ContainerUtil.createConcurrentList()

  @Volatile
  private var myIsDisposed: Boolean = false

  init {
    Disposer.register(this, myContentManager)
    myContentManager.addContentManagerListener(object : ContentManagerListener {
      override fun selectionChanged(event: ContentManagerEvent) {
        if (event.operation === ContentManagerEvent.ContentOperation.add) {
          // Runs only when the selection change came from an add, passing true for the newly added
          // content.
          myTabs[event.index].refreshTab(true)
        }
      }

      override fun contentRemoved(event: ContentManagerEvent) {
        val tab = myTabs[event.index]
        // The tab is disposed on every removal but leaves myTabs only when its content is
        // closeable.
        Disposer.dispose(tab)
        if (event.content.isCloseable) {
          myTabs.remove(tab)
        }
      }
    })
  }

  val contentManager: ContentManager get() = myContentManager

  @get:RequiresEdt
  val component: JComponent
    get() {
      if (myContentManager.selectedContent == null) {
        // With no selection, the first tab is selected so the component shows something; an empty
        // list leaves it unselected.
        myTabs.firstOrNull()?.let { myContentManager.setSelectedContent(it.content) }
      }
      return myContentManager.component
    }

  @RequiresEdt
  fun selectContent(content: Content) {
    myContentManager.setSelectedContent(content, true)
  }

  /**
   * A snapshot copy, so later adds or removals do not change the returned list.
   */
  val tabs: List<DockerDetailsTab<*>> get() = myTabs.toList()

  fun withHelpTopicId(@NonNls topicId: String?): DockerTabManager {
    if (topicId != null) {
      // A null topic adds nothing; each non-null call adds another provider.
      myContentManager.addDataProvider(EdtNoGetDataProvider { sink -> sink[PlatformCoreDataKeys.HELP_ID] = topicId })
    }
    return this
  }

  // Places the tab's content right after the content of the tab preceding it in myTabs
  @RequiresEdt
  private fun insertTabContent(tab: DockerDetailsTab<*>) {
    if (myIsDisposed) return
    // takeWhile keeps the tabs before this one, and the last of them is its predecessor; for
    // myTabs [A, B, C], inserting B finds A at content index 0 and adds B at 1, while a tab with
    // no predecessor gets -1 and goes to index 0.
    val index = myTabs.takeWhile {
      tab !== it
    }.lastOrNull()?.let {
      myContentManager.getIndexOfContent(it.content)
    } ?: -1
    myContentManager.addContent(tab.content, index + 1)
  }

  @RequiresEdt
  fun addTab(tab: DockerDetailsTab<*>) {
    if (myIsDisposed) return
    tab.preferredPosition?.let {
      val size = myTabs.size
      // Clamps into the list bounds: with 3 tabs, a preferred position of 5 becomes 3 (append) and
      // -2 becomes 0.
      val tabPosition = when {
        it < 0 -> 0
        it > size -> size
        else -> it
      }
      myTabs.add(tabPosition, tab)
    } ?: myTabs.add(tab)
    insertTabContent(tab)
    (tab.content.component.parent as? TabbedPaneWrapper.TabWrapper)?.let {
      // Applied only when the content sits inside a tab wrapper: the border is dropped and the
      // minimum size is set to zero.
      it.withoutBorder()
      it.minimumSize = Dimension(0, 0)
    }
    // Disposing this manager then disposes the tab as well.
    Disposer.register(this, tab)
  }

  fun findTab(condition: (tab: DockerDetailsTab<*>) -> Boolean): DockerDetailsTab<*>? {
    return myTabs.firstOrNull(condition)
  }

  @RequiresEdt
  fun refreshTabs() {
    if (myIsDisposed) return
    for (tab in myTabs) {
      // Each tab is told whether its content is currently selected.
      tab.refreshTab(tab.isContentSelected)
    }
  }

  override fun dispose() {
    myIsDisposed = true
    myTabs.clear()
  }

  @RequiresEdt
  fun selectTab(tabDisplayName: String) {
    if (myIsDisposed) return
    // Matches on the title's current value; the first match wins, and when nothing matches the
    // selection stays as it is.
    val contentByDisplayName = myTabs.firstOrNull { it.title.get() == tabDisplayName }?.content
    if (contentByDisplayName != null) {
      myContentManager.setSelectedContent(contentByDisplayName, true)
    }
  }

  private class MyContentManager(project: Project) :
    ContentManagerImpl(ServiceViewUIUtils.getServicesAlignedTabbedPaneContentUI(), true, project) {
    /**
     * Refuses to close all contents at once.
     */
    override fun canCloseAllContents(): Boolean = false
  }
}
