/*
 * Shows a modal dialog with one combo box over the given items. It returns the item selected when
 * OK is pressed, or null when the dialog is cancelled. The caller's toString function supplies
 * both the text shown for each item and the text that speed search matches against. The optional
 * width, label and OK button text are applied only when they are non-null.
 */
package com.intellij.docker.ui.utils

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.ComboboxSpeedSearch
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.dsl.listCellRenderer.textListCellRenderer
import org.jetbrains.annotations.ApiStatus
import javax.swing.JComponent

@ApiStatus.Internal
fun <T> showComboboxDialog(items: List<T>,
                           @NlsContexts.DialogTitle title: String,
                           @NlsContexts.Label label: String? = null,
                           @NlsContexts.Button okActionText: String? = null,
                           width: Int? = null,
                           project: Project? = null,
                           toString: (T) -> String): T? {
  val model = CollectionComboBoxModel(items)

  val dialog = object : DialogWrapper(project) {
    init {
      init()
      this.title = title
      if (width != null) {
        setSize(width, 0)
      }
      if (okActionText != null) {
        setOKButtonText(okActionText)
      }
    }

    override fun createCenterPanel() =
      panel {
        row {
          // toString is applied only to non-null items, so a null entry renders with null text
          // rather than calling toString.
          comboBox(model, renderer = textListCellRenderer { it?.let(toString) })
            .align(Align.FILL)
            .customize(UnscaledGaps(10))
            .let {
              if (label != null) {
                it.label(label)
              } else it
            }
            .applyToComponent {
              // Speed search matches typed characters against the same text the renderer shows.
              ComboboxSpeedSearch.installSpeedSearch(this) { toString(it) }
            }
        }
      }
  }.showAndGet()

  // showAndGet returns true only when the dialog is closed with OK.
  return if (dialog) {
    // If nothing is selected, as with an empty items list, confirming throws IllegalStateException
    // instead of returning null.
    model.selected ?: error("Selected item is null")
  } else {
    null
  }
}
