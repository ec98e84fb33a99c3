// The example host's Services-view details panel (the IDE's part): the panel a node's details component is shown in.
package host

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataProvider
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.SwingUtilities

/**
 * As in the IDE's Services view, a node's details component sits in a panel that answers the data of the node selected
 * in the view (project, selected items, contributors), so an action run from a button in the details sees that node.
 */
internal object ServicesDetailsPanel {
  private class Panel : JPanel(BorderLayout()), DataProvider {
    var context: DataContext = DataContext.EMPTY_CONTEXT
    override fun getData(dataId: String): Any? = context.getData(dataId)
  }

  private val panel = Panel()

  /** Shows [component] (the selected node's details) in the panel, which then answers [context]. */
  fun show(component: () -> JComponent?, context: DataContext) {
    val put = Runnable {
      val c = component() ?: return@Runnable
      panel.context = context
      if (c.parent !== panel) {
        panel.removeAll()
        if (c.parent == null) panel.add(c, BorderLayout.CENTER)
      }
    }
    if (SwingUtilities.isEventDispatchThread()) put.run() else SwingUtilities.invokeAndWait(put)
  }
}
