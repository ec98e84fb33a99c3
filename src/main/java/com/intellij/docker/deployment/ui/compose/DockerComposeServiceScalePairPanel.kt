/*
 * Edits a table of (service name, scale) pairs. Add and Edit both open a modal dialog whose combo
 * box lists the names returned by computeServices; when adding, names already in the table are
 * left out. When editing, the combo box is disabled, so only the scale can change. Cancelling the
 * dialog, or confirming it with a blank service, returns null and leaves the table unchanged.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.i18n.DockerBundle.message
import com.intellij.docker.ui.utils.setText
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.AddEditRemovePanel
import com.intellij.ui.CommonActionsPanel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindIntValue
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.StatusText
import java.awt.Dimension
import javax.swing.JComponent

internal class DockerComposeServiceScalePairPanel(private val computeServices: () -> Set<String>) : AddEditRemovePanel<Pair<String, Int>>(MyPairTableModel(), mutableListOf()) {

  init {
    table.setShowColumns(true)
    preferredSize = Dimension(width, 150)
    // The empty-table text is a link that runs doAdd, followed by the keyboard shortcut of the Add
    // button.
    emptyText.setText(emptyTextMessage) { doAdd() }
    emptyText.appendText("  $shortcutText", StatusText.DEFAULT_ATTRIBUTES)
  }

  override fun getLabelText(): String = message("DockerComposeServiceScaleDialog.title")

  override fun addItem(): Pair<String, Int>? = doAddOrEdit(null)

  /**
   * Always returns true, so rows are removed with no confirmation.
   */
  override fun removeItem(o: Pair<String, Int>?): Boolean = true

  override fun editItem(o: Pair<String, Int>?): Pair<String, Int>? = doAddOrEdit(o)

  private fun doAddOrEdit(pair: Pair<String, Int>?): Pair<String, Int>? {
    // Services already in the table, minus the edited row's own service. For example, with rows
    // web and db, editing db gives {web}.
    val alreadySelected = data.toMap().keys.minusIfNotNull(pair?.first)

    // Filtering happens only when adding (pair == null); when editing, the full set is passed
    // because the combo box is locked anyway.
    val filterOutAlreadySelected = computeServices().filterIf(pair == null) { !alreadySelected.contains(it) }

    val dialog = MyAddOrEditPairDialog(pair, filterOutAlreadySelected.toList())
    if (!dialog.showAndGet()) return null
    val option = dialog.value
    // A blank service is treated like a cancel, so no row with an empty name is added.
    return if (option.first.isBlank()) null else option
  }

  private class MyAddOrEditPairDialog(option: Pair<String, Int>?, private val possibleServices: List<String>) :
    DialogWrapper(false) {
    private var myService: String = option?.first ?: ""
    /**
     * A new row starts with scale 0 and an empty service.
     */
    private var myScale: Int = option?.second ?: 0

    init {
      init()
      setOKButtonText(message("DockerComposeServiceScalePairPanel.dialog.ok.text"))
      setTitle(message("DockerComposeServiceScaleDialog.dialog.title"))
      // With no services to choose, OK stays disabled, so the dialog can only be cancelled.
      isOKActionEnabled = possibleServices.isNotEmpty()
    }

    override fun createCenterPanel(): JComponent = panel {
      row(message("DockerComposeServiceScaleDialog.service.label")) {
        // The combo box is enabled only while myService is blank, which is the add case.
        comboBox(possibleServices)
          .bindItem({ myService }, { s -> myService = s ?: "" })
          .enabled(myService.isBlank())
          .resizableColumn()
          .align(AlignX.FILL)
          .applyToComponent { setMinimumAndPreferredWidth(100) }
        // The scale is limited to the range 0 to 1000.
        spinner(0..1000)
          .label(message("DockerComposeServiceScaleDialog.scale.to.label"))
          .bindIntValue(::myScale)
          .resizableColumn()
          .align(AlignX.FILL)
      }
    }

    val value: Pair<String, Int>
      get() = Pair(myService, myScale)
  }

  private class MyPairTableModel : TableModel<Pair<String, Int>>() {

    override fun getColumnCount(): Int = 2

    override fun getColumnName(column: Int): String =
      if (column == 0) message("DockerComposeServiceScaleDialog.column.name.service")
      else message("DockerComposeServiceScaleDialog.column.name.scale")

    /**
     * Column 0 shows the service name; any other column shows the scale.
     */
    override fun getField(pair: Pair<String, Int>, c: Int): Any? = if (c == 0) pair.first else pair.second
  }

  companion object {
    @NlsSafe
    private val emptyTextMessage = "${message("DockerComposeServiceScaleDialog.dialog.title")}..."
    /**
     * Read from the keymap on each access, so the text follows the current shortcut.
     */
    private val shortcutText: String
      get() {
        val shortcut = CommonActionsPanel.getCommonShortcut(CommonActionsPanel.Buttons.ADD)
        return KeymapUtil.getFirstKeyboardShortcutText(shortcut)
      }
  }
}

/**
 * Returns the receiver itself when doFilter is false, and a filtered copy otherwise.
 */
private inline fun <V> Set<V>.filterIf(doFilter: Boolean, crossinline predicate: (V) -> Boolean): Set<V> {
  return if (doFilter) {
    this.filter(predicate).toSet()
  }
  else {
    this
  }
}

/**
 * A null element means nothing is removed.
 */
private fun <V> Set<V>.minusIfNotNull(element: V?): Set<V> {
  return if (element == null) {
    this
  }
  else {
    this.minus(element)
  }
}
