/*
 * A closable Docker details tab that shows text in a read-only editor field highlighted for the
 * given language. The editor field is built lazily, with the caller's settings hook, a monospace
 * font and, if requested, spell checking turned off, and it is disposed together with the tab.
 * Whichever of createComponent or setEditorText runs first creates the editor field.
 */
package com.intellij.docker.view.details

import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.ui.utils.withBorder
import com.intellij.lang.Language
import com.intellij.openapi.editor.EditorSettings
import com.intellij.openapi.editor.SpellCheckingEditorCustomizationProvider
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.EditorCustomization
import com.intellij.ui.EditorTextField
import com.intellij.ui.EditorTextFieldProvider
import com.intellij.ui.MonospaceEditorCustomization
import com.intellij.util.ui.JBUI
import java.util.function.Supplier
import javax.swing.JComponent

class EditorTextFieldTab @JvmOverloads constructor(
  tabManager: DockerTabManager,
  runtime: DockerRuntime,
  override val title: Supplier<String>,
  private val language: Language,
  private val disableSpellcheck: Boolean = false,
  private val customization: (EditorSettings) -> Unit = {}
) : DockerDetailsTab<DockerRuntime>(tabManager, runtime) {

  // Built on first access, so the project and the tab both exist by the time customizations are
  // applied.
  private val myEditor: EditorTextField by lazy {
    val editorTextFieldCustomization = ArrayList<EditorCustomization>()
    editorTextFieldCustomization += EditorCustomization { editorTextField ->
      customization.invoke(editorTextField.settings)
    }
    editorTextFieldCustomization += MonospaceEditorCustomization.getInstance()
    if (disableSpellcheck) {
      // If the provider offers no disabling customization, spell checking is left as is.
      SpellCheckingEditorCustomizationProvider.getInstance().disabledCustomization?.let {
        editorTextFieldCustomization += it
      }
    }

    EditorTextFieldProvider.getInstance().getEditorField(language, project, editorTextFieldCustomization)
      .also {
        // Ties the editor field's disposal to this tab, so the empty dispose below has nothing
        // left to release.
        it.setDisposedWith(this)
      }
  }

  override val isClosable: Boolean = true

  override fun dispose() {
  }

  override fun createComponent(): JComponent {
    // Passing true forces the underlying editor to be created now, so its scroll pane can get a
    // one-pixel top border before the component is shown.
    val editor = myEditor.getEditor(true)
    (editor as? EditorImpl)?.scrollPane?.withBorder(JBUI.insetsTop(1))
    return myEditor.component
  }

  fun setEditorText(newText: String) {
    // The document stays read-only for users; it is unlocked only for this programmatic
    // replacement.
    myEditor.document.setReadOnly(false)
    // Documents accept only \n line breaks, so \r\n and \r are converted first.
    myEditor.text = StringUtil.convertLineSeparators(newText)
    myEditor.document.setReadOnly(true)

  }
}
