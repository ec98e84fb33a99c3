/*
 * Predicate that answers whether a cell is visible, for filtering cells before widths are
 * computed.
 */
package com.intellij.docker.ui.scaffold

import com.intellij.docker.ui.utils.isVisible
import com.intellij.ui.dsl.builder.Cell

internal object ScaffoldSimpleSegmentBuilderResizeLeftWidthClosure : (Cell<*>) -> Boolean {
  override fun invoke(cell: Cell<*>): Boolean = cell.isVisible
}
