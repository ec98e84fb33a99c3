// The example host's part for trees inside a node's details (such as a container's Files tab): the user selects a row of
// the tree and runs an action of the toolbar the plug-in put beside it.
package host

import com.intellij.ide.projectView.ProjectView
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowId
import com.intellij.openapi.wm.ToolWindowManager
import java.awt.Component
import java.awt.Container
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.SwingUtilities
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath

internal object TreeActions {
  /**
   * `tree-action NODE_PATH ROW ACTION`: in the details of the node (shown by [details]), the user selects the row ROW
   * (the names of its nodes joined by '/', from the top of the tree, such as `tmp/hello.txt`) of the tree that a toolbar
   * of the details acts on, waiting for the tree to appear, and runs the toolbar's action with the text (or description) ACTION.
   */
  fun treeAction(project: Project, details: () -> JComponent?, row: String, actionText: String, waitSeconds: Long) {
    // The IDE's window always has the Project tool window, where the plug-in may show what it made.
    ToolWindowManager.getInstance(project).registerToolWindow(ToolWindowId.PROJECT_VIEW)
    val deadline = System.currentTimeMillis() + waitSeconds * 1000
    var found: Pair<ActionToolbar, JTree>? = null
    while (found == null) {
      SwingUtilities.invokeAndWait { found = details()?.let(::findToolbarTree) }
      if (found == null) {
        check(System.currentTimeMillis() < deadline) { "no tree with a toolbar in the details after $waitSeconds s" }
        Thread.sleep(200)
      }
    }
    val (toolbar, tree) = found!!
    var action: AnAction? = null
    var event: AnActionEvent? = null
    SwingUtilities.invokeAndWait {
      val path = findRow(tree, row) ?: throw IllegalArgumentException("no row $row in the tree")
      tree.expandPath(path.parentPath)
      tree.selectionPath = path
      println("[host] selected $row in the tree")
      action = actions(toolbar.actionGroup).firstOrNull { it.templatePresentation.text == actionText || it.templatePresentation.description == actionText }
               ?: throw IllegalArgumentException("no action $actionText in the toolbar: " + actions(toolbar.actionGroup).joinToString { it.templatePresentation.text ?: "?" })
      event = AnActionEvent(ActionToolbar.getDataContextFor(tree), action!!.templatePresentation.clone(), toolbar.place, null)
    }
    val a = action!!
    val e = event!!
    if (a.actionUpdateThread.name == "EDT") SwingUtilities.invokeAndWait { a.update(e) } else a.update(e)
    if (!e.presentation.isVisible || !e.presentation.isEnabled) {
      return println("[host] $actionText is not available there (visible=${e.presentation.isVisible}, enabled=${e.presentation.isEnabled})")
    }
    println("[host] $actionText on $row")
    if (a.actionUpdateThread.name == "EDT") SwingUtilities.invokeAndWait { a.actionPerformed(e) } else a.actionPerformed(e)
  }

  /** What the Project tool window has selected (where the plug-in revealed a file), after the plug-in's work settled. */
  fun printProjectViewSelection(project: Project) {
    SwingUtilities.invokeAndWait { }
    ProjectView.getInstance(project).selectedFile?.let { println("[project view] selected ${it.path}") }
  }

  private fun actions(group: ActionGroup): List<AnAction> =
    group.getChildren(null).flatMap { if (it is ActionGroup && !it.isPopup) actions(it) else if (it is Separator) emptyList() else listOf(it) }

  private fun findToolbarTree(root: Component): Pair<ActionToolbar, JTree>? {
    val toolbars = ArrayList<ActionToolbar>()
    fun walk(c: Component) {
      if (c is ActionToolbar) toolbars.add(c)
      val tabs = (c as? JComponent)?.getClientProperty(com.intellij.ui.content.ContentManager::class.java) as? com.intellij.ui.content.ContentManager
      if (tabs != null) tabs.contentsList.forEach { it.component?.let(::walk) } else if (c is Container) c.components.forEach(::walk)
    }
    walk(root)
    return toolbars.firstNotNullOfOrNull { t -> (t.targetComponent as? JTree)?.let { t to it } }
  }

  /** The path of the row named by [row]; the tree's own top nodes that hold the named ones (such as a file system's root) are passed through. */
  private fun findRow(tree: JTree, row: String): TreePath? {
    val model = tree.model
    fun name(node: Any): String {
      val value = (node as? DefaultMutableTreeNode)?.userObject ?: node
      return (value as? com.intellij.openapi.vfs.VirtualFile)?.name ?: value.toString()
    }
    // [depth]: how many unnamed top nodes were passed through; 2 once a named node was matched.
    fun find(node: Any, parts: List<String>, path: TreePath, depth: Int): TreePath? {
      if (parts.isEmpty()) return path
      val children = (0 until model.getChildCount(node)).map { model.getChild(node, it) }
      children.firstOrNull { name(it) == parts.first() }?.let { return find(it, parts.drop(1), path.pathByAddingChild(it), 2) }
      if (depth < 2) return children.firstNotNullOfOrNull { find(it, parts, path.pathByAddingChild(it), depth + 1) }
      return null
    }
    val root = model.root ?: return null
    return find(root, row.split('/').filter { it.isNotEmpty() }, TreePath(root), 0)
  }
}
