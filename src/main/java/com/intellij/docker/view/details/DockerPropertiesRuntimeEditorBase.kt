/*
 * Builds a read-only two-column name/value table for a details editor, wrapped in a toolbar panel
 * with a copy action. Subclasses register rows with addRow before the lazy component is first
 * read. A row holds either a fixed string or a producer that runs each time its value is read.
 * When any producer-backed row exists at build time, the rows are pushed to the table again
 * whenever it becomes visible.
 */
package com.intellij.docker.view.details

import com.intellij.docker.i18n.DockerBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.remoteServer.util.Column
import com.intellij.remoteServer.util.JTableWrapper
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.table.JBTable
import com.intellij.util.ui.update.Activatable
import com.intellij.util.ui.update.UiNotifyConnector

import java.awt.datatransfer.StringSelection

import javax.swing.JComponent
import javax.swing.JPanel

@Suppress("HardCodedStringLiteral")
open class DockerPropertiesRuntimeEditorBase(title: String) : DockerRuntimeEditorBase(title) {
  /**
   * Built once, on first read; createTable decides only at that moment whether a visibility
   * listener is needed, so rows should be added before this is accessed.
   */
  val component: JComponent by lazy { createComponent() }

  protected fun addRow(name: String, value: String?) {
    // A null value is stored as an empty string, so the value column never receives null.
    addRow(DockerStaticProperty(name, value ?: ""))
  }

  /**
   * The producer is not called here; it runs on every later read of the row's value.
   */
  protected fun addRow(name: String, valueProducer: () -> String) {
    addRow(DockerDynamicProperty(name, valueProducer))
  }

  private val myItems = mutableListOf<DockerProperty>()
  /**
   * Shared by the table wrapper and the copy action, which reads its selected row.
   */
  private val myPropsTable: JBTable = JBTable()

  private fun addRow(row: DockerProperty) {
    myItems.add(row)
  }

  /**
   * The table panel is wrapped so that help lookups on it return contextHelpId.
   */
  private fun createComponent() = UiDataProvider.wrapComponent(createTable()) { sink ->
    sink[PlatformCoreDataKeys.HELP_ID] = contextHelpId
  }

  protected abstract class DockerProperty(val name: String) {
    abstract val value: String
  }

  private class DockerStaticProperty(name: String, override val value: String) : DockerProperty(name)
  private class DockerDynamicProperty(name: String, private val valueProducer: () -> String) : DockerProperty(name) {
    /**
     * A getter with no backing field, so every read calls the producer again.
     */
    override val value: String get() = valueProducer.invoke()
  }

  protected abstract class ColumnBase(name: String) : Column<DockerProperty>(name)

  protected class NameColumn : ColumnBase(DockerBundle.message("DockerPropertiesRuntimeEditor.NameColumn.title")) {
    override fun getColumnValue(row: DockerProperty): String = row.name
  }

  protected class ValueColumn : ColumnBase(DockerBundle.message("DockerPropertiesRuntimeEditor.ValueColumn.title")) {
    override fun getColumnValue(row: DockerProperty): String = row.value
  }

  private fun createTable(): JPanel {
    val decorator = ToolbarDecorator.createDecorator(myPropsTable)
      .addExtraAction(
        object : DumbAwareAction(
          DockerBundle.message("DockerPropertiesRuntimeEditor.action.copy.to.clipboard.name"),
          null,
          AllIcons.Actions.Copy
        ) {
          override fun actionPerformed(e: AnActionEvent) {
            // selectedRow is -1 when nothing is selected, and the copy is then skipped; otherwise
            // the view row index is used directly as an index into myItems.
            val selectedIndex = myPropsTable.selectedRow
            if (selectedIndex >= 0) {
              // For a producer-backed row this calls the producer again, so the copied text is the
              // value at copy time.
              CopyPasteManager.getInstance().setContents(StringSelection(myItems[selectedIndex].value))
            }
          }
        })
      .createPanel()

    val jTableWrapper = JTableWrapper(myPropsTable, NameColumn(), ValueColumn())
    jTableWrapper.setInputRows(myItems)
    // Dynamic values are recomputed each time the table becomes visible
    if (myItems.filterIsInstance<DockerDynamicProperty>().isNotEmpty()) {
      UiNotifyConnector.installOn(myPropsTable, object : Activatable {
        override fun showNotify() {
          jTableWrapper.setInputRows(myItems)
        }
      })
    }

    // Returns the decorator panel holding both the table and its toolbar, not the bare table.
    return decorator
  }
}
