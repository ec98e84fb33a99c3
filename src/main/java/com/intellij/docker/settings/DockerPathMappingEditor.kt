package com.intellij.docker.settings

import com.intellij.docker.agent.settings.DockerPathMappingImpl
import com.intellij.docker.i18n.DockerBundle
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ListTableModel
import javax.swing.JComponent

/**
 * A table of the connection's path mappings: a local folder and the path the docker machine sees
 * it under.
 */
internal class DockerPathMappingEditor {
  private val myModel = object : ListTableModel<DockerPathMappingImpl>(
    PathColumn(DockerBundle.message("DockerPathMappingEditor.column.local.path")) { it.localPath },
    PathColumn(DockerBundle.message("DockerPathMappingEditor.column.virtual.machine.path")) { it.virtualMachinePath },
  ) {
    override fun setValueAt(value: Any?, row: Int, column: Int) {
      val old = getRowValue(row)
      val text = value as? String ?: ""
      // An edited row is replaced by a new mapping, so the configurable's comparison by identity
      // sees the change and the configuration's own mappings stay untouched until apply.
      val new = if (column == 0) DockerPathMappingImpl(text, old.virtualMachinePath) else DockerPathMappingImpl(old.localPath, text)
      items = items.toMutableList().also { it[row] = new }
      fireTableRowsUpdated(row, row)
    }
  }
  private val myTable = TableView(myModel)

  val panel: JComponent = ToolbarDecorator.createDecorator(myTable)
    .setAddAction { myModel.addRow(DockerPathMappingImpl("", "")) }
    .setRemoveAction { myTable.selectedRows.sortedDescending().forEach(myModel::removeRow) }
    .disableUpDownActions()
    .createPanel()

  var items: List<DockerPathMappingImpl>
    get() = myModel.items
    set(value) {
      myModel.items = value.toMutableList()
      myModel.fireTableDataChanged()
    }

  private class PathColumn(name: String, private val getter: (DockerPathMappingImpl) -> String?) : ColumnInfo<DockerPathMappingImpl, String>(name) {
    override fun valueOf(item: DockerPathMappingImpl): String? = getter(item)
    override fun isCellEditable(item: DockerPathMappingImpl): Boolean = true
  }
}
