package com.intellij.docker.view.details

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.ui.scaffold.ScaffoldCellRenderer
import com.intellij.icons.AllIcons
import com.intellij.ui.SimpleTextAttributes
import java.util.function.Supplier
import javax.swing.JComponent

/**
 * The "Dashboard" tab of a runtime: a [Scaffold] built once by [createScaffold] and refreshed
 * together with the tab.
 */
abstract class DockerAbstractDashboardTab<R : DockerRuntime>(
  tabManager: DockerTabManager,
  runtime: R,
  preferredPosition: Int? = null,
) : DockerDetailsTab<R>(tabManager, runtime, preferredPosition) {
  companion object {
    @JvmField
    val TITLE: Supplier<String> = DockerBundle.messagePointer("DockerAbstractDashboardTab.title")
  }

  override val title: Supplier<String> get() = TITLE

  override val isClosable: Boolean get() = false

  private val myScaffold: Scaffold by lazy { createScaffold() }

  protected abstract fun createScaffold(): Scaffold

  override fun createComponent(): JComponent = myScaffold.component

  // The segments are refreshed after onRefreshTab has updated their models.
  override fun refreshTab(selected: Boolean) {
    super.refreshTab(selected)
    myScaffold.refresh()
  }

  override fun dispose() {}
}

/**
 * Appends an "add" link to a segment's title; clicking it runs [action].
 */
fun Scaffold.SimpleSegment.TextFragment.appendStandardAddAction(action: () -> Unit) {
  append("  ", SimpleTextAttributes.REGULAR_ATTRIBUTES)
  append(DockerBundle.message("DockerAbstractDashboardTab.action.add"), SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES, Runnable(action))
}

fun ScaffoldCellRenderer<*>.addStandardEditAction(action: () -> Unit) {
  action(AllIcons.Actions.Edit, DockerBundle.message("DockerAbstractDashboardTab.action.edit.hint"), action)
}

fun ScaffoldCellRenderer<*>.addStandardRemoveAction(action: () -> Unit) {
  action(AllIcons.Actions.GC, DockerBundle.message("DockerAbstractDashboardTab.action.remove.hint"), action)
}

/**
 * The short form of a Docker id, as the docker CLI prints it: without the digest algorithm and cut
 * to 12 characters, e.g. "sha256:4f1e2a3b4c5d6e7f..." gives "4f1e2a3b4c5d".
 */
fun shortenDockerId(id: String): String = id.substringAfter(':').take(12)

@JvmName("shortenDockerIdExt")
fun String.shortenDockerId(): String = shortenDockerId(this)
