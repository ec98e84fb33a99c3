/*
 * Swing action that copies the value of the selected layer table cell to the system clipboard.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.docker.agent.image.layers.DockerImageLayersAnalyzer
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.ui.table.TableView

import java.awt.datatransfer.StringSelection
import java.awt.event.ActionEvent

import javax.swing.AbstractAction

class DockerImageLayersTabMyLayersTableClosure2x2x1 internal constructor(private val table: TableView<DockerImageLayersAnalyzer.Layer>) : AbstractAction() {
  override fun actionPerformed(e: ActionEvent?) {
    // Reads the value from the table model at the selected row and column and copies its toString
    // form, not the rendered text.
    val selection = table.model.getValueAt(table.selectedRow, table.selectedColumn).toString()
    CopyPasteManager.getInstance().setContents(StringSelection(selection))
  }
}
