/*
 * Adapts an analyzer layer file node to Swing's MutableTreeNode so a JTree can show it, and
 * exposes the node's size, name and file info for rendering and sorting. Children are wrapped
 * once, recursively, when the wrapper is built. All child queries and edits then use that local
 * list, and the analyzer node is left unchanged. The parent is not stored; it is rebuilt from the
 * analyzer node's parent on request, and the parent and user-object setters are ignored.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.docker.agent.image.layers.DockerImageLayersAnalyzer
import java.util.Collections
import java.util.Enumeration
import javax.swing.tree.MutableTreeNode
import javax.swing.tree.TreeNode

internal class DockerImageLayerFileNodeWrapper(private val myElement: DockerImageLayersAnalyzer.Layer.LayerFileNode) : MutableTreeNode {
  private fun wrap(element: DockerImageLayersAnalyzer.Layer.LayerFileNode?): MutableTreeNode? {
    return element?.let { DockerImageLayerFileNodeWrapper(it) };
  }

  /**
   * Built eagerly, so wrapping a root wraps its whole subtree; null children are dropped.
   */
  private val myChildren: MutableList<MutableTreeNode> = myElement.children.mapNotNull { wrap(it) }.toMutableList()

  val size: Long = myElement.size;
  val name: String = myElement.name;
  val info: DockerImageLayersAnalyzer.FileInfo = myElement.info

  override fun getChildAt(childIndex: Int): TreeNode {
    return myChildren[childIndex]
  }

  override fun getChildCount(): Int {
    return myChildren.size
  }

  /**
   * Creates a new wrapper on each call, and returns null when the analyzer node has no parent.
   */
  override fun getParent(): TreeNode? {
    return wrap(myElement.parent)
  }

  @Suppress("SuspiciousMethodCalls")
  override fun getIndex(node: TreeNode?): Int {
    return myChildren.indexOf(node)
  }

  override fun getAllowsChildren(): Boolean {
    return true
  }

  override fun isLeaf(): Boolean {
    return myChildren.isEmpty()
  }

  override fun toString(): String {
    return name
  }

  override fun children(): Enumeration<out TreeNode> {
    return Collections.enumeration(myChildren)
  }

  override fun insert(child: MutableTreeNode?, index: Int) {
    if (child != null) {
      myChildren.add(index, child)
    }
  }

  override fun remove(index: Int) {
    myChildren.removeAt(index)
  }

  override fun remove(node: MutableTreeNode?) {
    if (node != null) {
      myChildren.remove(node)
    }
  }

  override fun setUserObject(`object`: Any?) {
    // Do nothing.
  }

  override fun removeFromParent() {
    // Do nothing.
  }

  override fun setParent(newParent: MutableTreeNode?) {
    // Do nothing.
  }
}
