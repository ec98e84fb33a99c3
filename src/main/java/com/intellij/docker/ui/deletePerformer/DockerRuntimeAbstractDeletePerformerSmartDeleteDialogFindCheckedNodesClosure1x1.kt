/*
 * Predicate used when collecting checked nodes: true for a CheckedTreeNode whose checkbox is set.
 */
package com.intellij.docker.ui.deletePerformer

import com.intellij.ui.CheckedTreeNode

internal object DockerRuntimeAbstractDeletePerformerSmartDeleteDialogFindCheckedNodesClosure1x1 : (CheckedTreeNode) -> Boolean {
  override fun invoke(p0: CheckedTreeNode): Boolean {
    return p0.isChecked
  }
}
