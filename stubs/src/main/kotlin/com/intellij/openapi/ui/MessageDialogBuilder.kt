// Stand-in for the IDE platform's MessageDialogBuilder: builds a question dialog; with no screen the Messages host answers (default No/Cancel).
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import java.awt.Component
import javax.swing.Icon

sealed class MessageDialogBuilder<T : MessageDialogBuilder<T>>(protected val title: String, protected val message: String) {
  protected var yesText: String = "Yes"
  protected var noText: String = "No"
  protected var icon: Icon? = null

  protected abstract fun getThis(): T

  fun yesText(yesText: String): T = getThis().also { this.yesText = yesText }

  fun noText(noText: String): T = getThis().also { this.noText = noText }

  fun icon(icon: Icon?): T = getThis().also { this.icon = icon }

  fun asWarning(): T = icon(Messages.getWarningIcon())

  class YesNo internal constructor(title: String, message: String) : MessageDialogBuilder<YesNo>(title, message) {
    override fun getThis(): YesNo = this

    fun ask(project: Project?): Boolean = askHost()

    fun ask(parentComponent: Component?): Boolean = askHost()

    fun guessWindowAndAsk(): Boolean = askHost()

    private fun askHost(): Boolean = when (val answer = Messages.askHost("yesNo", title, message, listOf(yesText, noText))) {
      is Boolean -> answer
      is Int -> answer == Messages.YES
      is String -> answer == yesText
      else -> false
    }
  }

  class Message(private val title: String, private val message: String) {
    private var buttons: List<String> = listOf("OK")
    private var defaultButton: String? = null
    private var focusedButton: String? = null
    private var icon: Icon? = null

    fun buttons(vararg buttonNames: String): Message = apply { buttons = buttonNames.toList() }

    fun defaultButton(defaultButtonName: String): Message = apply { defaultButton = defaultButtonName }

    fun focusedButton(focusedButtonName: String): Message = apply { focusedButton = focusedButtonName }

    fun icon(icon: Icon?): Message = apply { this.icon = icon }

    /**
     * The default and focused button, the icon, the project and the parent component are all
     * ignored here, though the platform applies them to the dialog it shows.
     */
    fun show(project: Project? = null, parentComponent: Component? = null): String? =
      when (val answer = Messages.askHost("message", title, message, buttons)) {
        is String -> answer.takeIf { it in buttons }
        is Int -> buttons.getOrNull(answer)
        else -> null
      }
  }

  companion object {
    @JvmStatic
    fun yesNo(title: String, message: String): YesNo = YesNo(title, message)

    @JvmStatic
    fun yesNo(title: String, message: String, icon: Icon?): YesNo = YesNo(title, message).icon(icon)
  }
}
