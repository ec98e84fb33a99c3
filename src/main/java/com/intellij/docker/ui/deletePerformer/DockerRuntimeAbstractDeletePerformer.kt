/*
 * Drives deletion of a list of Docker runtimes. A subclass supplies the dependency graph and the
 * delete operations for runtimes and graph nodes. performDeletion builds the graph in the caller's
 * coroutine context, then continues on the EDT with it. SmartDeleteDialog turns the graph into a
 * checkbox tree, with the graph's roots and standalone nodes at the top and each node's children
 * nested below, and getUncheckedElements maps what the user left unchecked back to graph nodes.
 */
package com.intellij.docker.ui.deletePerformer

import com.intellij.docker.DockerContainerStatus
import com.intellij.docker.DockerIcons
import com.intellij.docker.agent.delete.helper.DockerApplicationDependenciesGraph
import com.intellij.docker.agent.delete.helper.roots
import com.intellij.docker.agent.delete.helper.standaloneNodes
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerRuntimeBase
import com.intellij.docker.ui.utils.addSeparator
import com.intellij.docker.ui.utils.getContainerIcon
import com.intellij.docker.ui.utils.shortenizeIfNeeded
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.IdeActions
import com.intellij.openapi.application.EDT
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.panel.ComponentPanelBuilder
import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckboxTreeBase
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.ToolbarDecorator
import com.intellij.util.PlatformIcons
import com.intellij.util.ui.tree.TreeUtil
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTree
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Subclasses fix R to a concrete runtime type; the runtimes list is set at construction, and an
 * empty list makes performDeletion return at once.
 */
abstract class DockerRuntimeAbstractDeletePerformer<R : DockerRuntimeBase> constructor(
  internal val runtimes: List<R>,
) {

  internal abstract suspend fun deleteRuntime(runtime: R)

  internal abstract suspend fun deleteNode(node: DockerApplicationDependenciesGraph.Node<*>)

  protected abstract suspend fun createGraph(): DockerApplicationDependenciesGraph<*>

  /**
   * These labels are resolved from DockerBundle once per performer instance.
   */
  internal val forceDeleteButtonText = DockerBundle.message("DockerDeleteProvider.buttons.force.delete")
  internal val smartDeleteButtonText = DockerBundle.message("DockerDeleteProvider.buttons.smart.delete")
  internal val cancelButtonText = DockerBundle.message("DockerDeleteProvider.buttons.cancel")

  suspend fun performDeletion() {
    if (runtimes.isEmpty()) {
      return
    }
    // The graph is built only after the empty check, and the work that uses it runs on
    // Dispatchers.EDT, where Swing components must be created and shown.
    val graph = createGraph()

    withContext(Dispatchers.EDT, DockerRuntimeAbstractDeletePerformerPerformDeletionClosure2(graph, this))
  }

  /**
   * Passing false to DialogWrapper means this dialog cannot act as a parent for other dialogs.
   */
  internal class SmartDeleteDialog(graph: DockerApplicationDependenciesGraph<*>) : DialogWrapper(false) {
    internal val myTree: MyCheckboxTree = MyCheckboxTree(
      run {
        // This root has no user object, so getUncheckedElements drops it.
        val root = CheckedTreeNode()
        val roots = graph.roots
        val standaloneNodes = graph.standaloneNodes
        // Roots come first, then standalone nodes; each MyCheckedTreeNode adds its own
        // descendants, so this loop adds only the top level.
        val nodes = roots + standaloneNodes
        nodes.forEach { node ->
          root.add(MyCheckedTreeNode(node))
        }
        root
      }
    )

    init {
      init()
      setSize(500, 300)
      setOKButtonText(DockerBundle.message("DockerDeleteProvider.smart.delete.dialog.ok.text"))
      setTitle(DockerBundle.message("DockerDeleteProvider.smart.delete.dialog.title"))
      // Called after init() so every nested dependency is visible when the dialog opens.
      TreeUtil.expandAll(myTree)
    }

    /**
     * findUncheckedNodes can include the root, whose null user object fails the cast and is
     * dropped by mapNotNull. A graph node under two parents has a tree node under each, so it can
     * be returned twice.
     */
    fun getUncheckedElements(): List<DockerApplicationDependenciesGraph.Node<*>> {
      return findUncheckedNodes().mapNotNull {
        it.userObject as? DockerApplicationDependenciesGraph.Node<*>
      }
    }

    override fun createCenterPanel(): JComponent {
      val panel = JPanel(BorderLayout())

      val decorator = ToolbarDecorator.createDecorator(myTree)
      val expandAllAction = object : DumbAwareAction(DockerBundle.message("DockerDeleteProvider.button.expand.all"), null,
                                                     AllIcons.Actions.Expandall) {
        override fun actionPerformed(e: AnActionEvent) {
          TreeUtil.expandAll(myTree)
        }
      }
      decorator.addExtraAction(expandAllAction)
      // Binds the IDE's Expand All shortcut on the tree component, so the key works while focus is
      // in the tree.
      expandAllAction.registerCustomShortcutSet(KeymapUtil.getActiveKeymapShortcuts(IdeActions.ACTION_EXPAND_ALL), myTree)

      val collapseAllAction = DockerRuntimeAbstractDeletePerformerSmartDeleteDialogCreateCenterPanelLambdaInlinedAddExtraActionDefaultClosure9x2(
        DockerBundle.message("DockerDeleteProvider.button.collapse.all"), null, AllIcons.Actions.Collapseall, this)
      decorator.addExtraAction(collapseAllAction)
      collapseAllAction.registerCustomShortcutSet(KeymapUtil.getActiveKeymapShortcuts(IdeActions.ACTION_COLLAPSE_ALL), myTree)

      decorator.addSeparator()

      decorator.addExtraAction(DockerRuntimeAbstractDeletePerformerSmartDeleteDialogCreateCenterPanelLambdaInlinedAddExtraActionDefaultClosure9x3(
        DockerBundle.message("DockerDeleteProvider.button.select.all"), null, PlatformIcons.SELECT_ALL_ICON, this))
      decorator.addExtraAction(DockerRuntimeAbstractDeletePerformerSmartDeleteDialogCreateCenterPanelLambdaInlinedAddExtraActionDefaultClosure9x4(
        DockerBundle.message("DockerDeleteProvider.button.deselect.all"), null, PlatformIcons.UNSELECT_ALL_ICON, this))

      panel.add(decorator.createPanel())
      // The decorated tree fills the center and the hint sits below it at SOUTH.
      panel.add(ComponentPanelBuilder.createCommentComponent(DockerBundle.message("DockerDeleteProvider.dialog.hint"), true, 100, true),
                BorderLayout.SOUTH)

      return panel
    }

    fun findCheckedNodes(): List<CheckedTreeNode> {
      val result = mutableListOf<CheckedTreeNode>()
      findNodesRec(myTree.model.root as CheckedTreeNode, result,
                   DockerRuntimeAbstractDeletePerformerSmartDeleteDialogFindCheckedNodesClosure1x1)
      return result
    }

    fun findUncheckedNodes(): List<CheckedTreeNode> {
      val result = mutableListOf<CheckedTreeNode>()
      findNodesRec(myTree.model.root as CheckedTreeNode, result) { !it.isChecked }
      return result
    }

    companion object {

      /**
       * Pre-order depth-first walk: each node is tested before its children, so parents come
       * before children in the result, and the starting node itself can be collected. Only
       * CheckedTreeNode children are followed.
       */
      private fun findNodesRec(node: CheckedTreeNode,
                               collector: MutableList<CheckedTreeNode>,
                               predicate: (CheckedTreeNode) -> Boolean) {
        if (predicate(node)) {
          collector.add(node)
        }

        node.children().toList().filterIsInstance<CheckedTreeNode>().forEach {
          findNodesRec(it, collector, predicate)
        }
      }
    }

    /**
     * The CheckPolicy arguments mean that checking a parent checks its children and unchecking a
     * child unchecks its parent, while the other two directions leave nodes alone. For parent A
     * with child B, unchecking B also unchecks A.
     */
    class MyCheckboxTree constructor(root: CheckedTreeNode) : CheckboxTree(MyCheckboxTreeCellRenderer(), root,
                                                                           CheckboxTreeBase.CheckPolicy(true, false, false, true))

    private class MyCheckboxTreeCellRenderer : CheckboxTree.CheckboxTreeCellRenderer(true, false) {

      override fun customizeRenderer(tree: JTree?,
                                     value: Any?,
                                     selected: Boolean,
                                     expanded: Boolean,
                                     leaf: Boolean,
                                     row: Int,
                                     hasFocus: Boolean) {
        (value as? MyCheckedTreeNode)?.userObject?.let {
          // Only these three node kinds get text and an icon; any other user object renders as an
          // empty row.
          when (it) {
            is DockerApplicationDependenciesGraph.Node.Image -> {
              textRenderer.append(it.name)
              textRenderer.icon = DockerIcons.SingleImage
            }
            is DockerApplicationDependenciesGraph.Node.Volume -> {
              textRenderer.icon = DockerIcons.Volume
              // Volume names go through shortenizeIfNeeded with a limit of 25, while image and
              // container names are shown as they are.
              textRenderer.append((it.name).shortenizeIfNeeded(25))
            }
            is DockerApplicationDependenciesGraph.Node.Container -> {
              // Only running versus not running matters here: any container that is not running
              // gets the stopped icon.
              textRenderer.icon = getContainerIcon(if (it.isRunning()) DockerContainerStatus.Up.Running() else DockerContainerStatus.Stopped())
              // With a compose project, the row shows the bold project label, a space, then the
              // container name; without one, only the name.
              it.composeProject?.let { prj ->
                textRenderer.append(DockerBundle.message("DockerDeleteProvider.smart.delete.compose", prj),
                                    SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
                textRenderer.append(" ${it.name}")
              } ?: kotlin.run {
                textRenderer.append(it.name)
              }
            }
          }
        }
      }
    }

    /**
     * The constructor wraps every child of the graph node, recursively, so the whole subtree
     * exists once the top-level node is built.
     */
    private class MyCheckedTreeNode(node: DockerApplicationDependenciesGraph.Node<*>) : CheckedTreeNode(node) {
      init {
        node.children.forEach {
          add(MyCheckedTreeNode(it))
        }
      }

      /**
       * Narrows the inherited user object to a graph node; the constructor always passes one, so
       * the cast holds for these nodes.
       */
      override fun getUserObject(): DockerApplicationDependenciesGraph.Node<*> =
        userObject as DockerApplicationDependenciesGraph.Node<*>
    }
  }
}
