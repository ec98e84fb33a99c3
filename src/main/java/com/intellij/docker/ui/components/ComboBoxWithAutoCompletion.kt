package com.intellij.docker.ui.components

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.components.JBTextField
import javax.swing.ComboBoxModel
import javax.swing.Icon
import javax.swing.SwingUtilities
import javax.swing.event.DocumentEvent
import javax.swing.plaf.basic.BasicComboBoxEditor
import org.jetbrains.annotations.Nls

/**
 * A completion variant of [ComboBoxWithAutoCompletion]: the text to complete to and its icon.
 */
data class LookupElement(val lookupString: String, val icon: Icon?)

/**
 * An editable combo box that completes the typed text to the first item starting with it (ignoring
 * case); the completed part stays selected, so typing on replaces it.
 */
class ComboBoxWithAutoCompletion<T>(
  model: ComboBoxModel<T>,
  val project: Project?,
  @Nls emptyText: String,
  private val lookupElementProvider: (T?) -> LookupElement = { LookupElement(it.toString(), null) },
) : ComboBox<T>(model) {
  private val myField = JBTextField()
  private var myIsCompleting = false

  /**
   * The text typed into (or completed in) the editor.
   */
  val text: String? get() = myField.text

  init {
    myField.emptyText.text = emptyText
    setEditor(object : BasicComboBoxEditor() {
      override fun createEditorComponent() = myField
    })
    isEditable = true
    myField.document.addDocumentListener(object : DocumentAdapter() {
      override fun textChanged(e: DocumentEvent) {
        // Only insertions complete, so deleting the completed part is not undone at once.
        if (!myIsCompleting && e.type == DocumentEvent.EventType.INSERT) {
          SwingUtilities.invokeLater { complete() }
        }
      }
    })
  }

  fun getLookupElements(prefix: String): List<LookupElement> =
    (0 until model.size).map { lookupElementProvider(model.getElementAt(it)) }.filter { it.lookupString.startsWith(prefix, ignoreCase = true) }

  private fun complete() {
    val typed = myField.text ?: return
    if (typed.isEmpty()) return
    val variant = getLookupElements(typed).firstOrNull()?.lookupString ?: return
    if (variant.length <= typed.length) return
    myIsCompleting = true
    try {
      myField.text = typed + variant.substring(typed.length)
      myField.select(typed.length, variant.length)
    }
    finally {
      myIsCompleting = false
    }
  }
}
