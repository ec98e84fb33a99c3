/*
 * Shows the files of a Docker image's layers as a Swing tree, with one top-level node for each
 * given root, each wrapped with its subtree. Enter, a double-click or the context-menu open action
 * passes the selected wrapper to openFileInEditorIfPossible, which acts only when the file has a
 * preview copy. A private renderer draws each row from the wrapper's info. sortModel reorders the
 * model in place with a comparator, and the constructor applies name order only after the
 * DefaultTreeModel and renderer are installed.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.docker.agent.image.layers.DockerImageLayersAnalyzer
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.ui.utils.appendSpace
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.docker.view.details.image.layers.DockerImageLayersSortByActionGroup.SortByOptions
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.fileTypes.ex.FileTypeManagerEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.addKeyboardAction
import com.intellij.ui.ColoredTreeCellRenderer
import com.intellij.ui.PopupHandler
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.TreeUIHelper
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.ui.tree.TreeUtil
import org.apache.commons.io.FileUtils
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JTree
import javax.swing.KeyStroke
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel

internal class DockerImageLayerFilesTree(
  private val image: DockerImageRuntime,
  private val roots: Set<DockerImageLayersAnalyzer.Layer.LayerFileNode>,
  private val project: Project,
) : Tree() {
  init {
    TreeUIHelper.getInstance().installTreeSpeedSearch(this)

    this.addKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)) {
      // The selection may be null or another node type, and only wrappers can be opened.
      val node = lastSelectedPathComponent
      if (node is DockerImageLayerFileNodeWrapper) {
        node.openFileInEditorIfPossible(project, image)
      }
    }
    this.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        if (e.clickCount == 2) {
          val node = lastSelectedPathComponent
          if (node is DockerImageLayerFileNodeWrapper) {
            node.openFileInEditorIfPossible(project, image)
          }
        }
      }
    })

    this.isLargeModel = true
    this.isRootVisible = false
    this.showsRootHandles = true

    // An empty, hidden root holds the given roots as children, so several top-level entries appear
    // side by side with handles to expand them.
    DefaultMutableTreeNode().apply {
      for (root in roots) {
        add(DockerImageLayerFileNodeWrapper(root))
      }
      this@DockerImageLayerFilesTree.setModel(DefaultTreeModel(this))
    }
    this.setCellRenderer(DockerImageLayersTreeCellRenderer())

    PopupHandler.installPopupMenu(
      this,
      DefaultActionGroup(
        DockerImageLayerDownloadNonOpenableFile(this, image),
        DockerImageLayersOpenFileAction(this, image)
      ),
      "unknown"
    )
    sortModel(SortByOptions.NAME.comparator)
  }

  private class DockerImageLayersTreeCellRenderer : ColoredTreeCellRenderer() {
    override fun customizeCellRenderer(
      tree: JTree,
      value: Any?,
      selected: Boolean,
      expanded: Boolean,
      leaf: Boolean,
      row: Int,
      hasFocus: Boolean
    ) {
      // Values that are not wrappers, such as the hidden root, are left blank.
      val node = value as? DockerImageLayerFileNodeWrapper ?: return
      val info = node.info

      // Render like a normal file.
      if (info.link == null) {
        this.append(node.name)
        this.icon = if (info.isDirectory) {
          AllIcons.Nodes.Folder
        }
        else {
          FileTypeManagerEx.getInstanceEx().getFileTypeByFileName(node.name).icon
        }
        // The size is shown in readable units; for example, 2048 bytes gives " (2 KB)".
        this.append(" (${FileUtils.byteCountToDisplaySize(node.size)})".asNlsSafe(), SimpleTextAttributes.GRAYED_ATTRIBUTES)

        // Render like a symlink.
      }
      else {
        // A symlink shows its target instead of a size and uses the symlink icon whatever its file
        // type.
        this.append("${node.name} -> ${info.link}".asNlsSafe())
        this.icon = AllIcons.Nodes.Symlink
      }

      // Marks entries that have a preview copy, which is the same condition that enables opening
      // them.
      if (info.tempFileForPreviewPath != null) {
        this.appendSpace()
        this.append(DockerBundle.message("DockerImageLayersTab.element.openable"), SimpleTextAttributes.GRAYED_ITALIC_ATTRIBUTES)
      }
    }
  }

  fun sortModel(comparator: Comparator<DockerImageLayerFileNodeWrapper>) {
    // The cast holds because the constructor installs a DefaultTreeModel. After sorting, reload
    // makes the view re-read the structure, and then the first three levels are expanded.
    val model = this.getModel() as DefaultTreeModel
    TreeUtil.sort(model, comparator)
    model.reload()
    TreeUtil.expand(this, 3)
  }
}
