/*
 * Shows a Minikube connection as a read-only text field: the field's text is the connection's API
 * URL and its hint is the version string. The error icon is painted only while the field's error
 * flag is set and its editor is selected. Resetting and applying leave the configuration
 * untouched, so the field shows only what the constructor received.
 */
package com.intellij.docker.connection

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.DockerConnectionInfo
import com.intellij.docker.ui.components.JBTextFieldWithHint
import com.intellij.docker.ui.utils.paintHintIcon
import com.intellij.icons.AllIcons
import java.awt.Graphics
import javax.swing.JComponent

class MinikubeConnectionEditor(version: String, connect: DockerConnectionInfo) : DockerConnectionConfigurator.ContributedEditor() {
  /**
   * Built once with the constructor data. Nothing later refreshes it, because reset and apply do
   * not touch the field.
   */
  private val myField = MyField().withConnectionData(version, connect)

  override fun createEditor(): JComponent = myField


  /**
   * The field is updated before the base class handles selection, so its next repaint already
   * knows whether error drawing is allowed.
   */
  override fun setEditorIsSelected(selected: Boolean) {
    myField.setEditorActive(selected)
    super.setEditorIsSelected(selected)
  }

  override fun resetEditorFrom(s: DockerCloudConfiguration) {
  }

  override fun applyEditorTo(s: DockerCloudConfiguration) {
  }

  /**
   * The field holds two flags, and both must be true before the fatal-error icon is drawn.
   */
  private class MyField : JBTextFieldWithHint() {
    private var hasError = false
    private var allowToShowError = false

    init {
      isEditable = false
    }

    fun withConnectionData(version: String, connection: DockerConnectionInfo): MyField {
      hasError = false

      text = connection.apiUrl
      hint = version
      toolTipText = null

      repaint()
      return this
    }

    fun setEditorActive(configuratorChosen: Boolean) {
      allowToShowError = configuratorChosen
      repaint()
    }

    /**
     * This override is the field's own painting step, and it draws only the error icon.
     */
    override fun doPaintComponent(g: Graphics) {
      if (hasError && allowToShowError) {
        paintHintIcon(g, this, AllIcons.Ide.FatalError)
      }
    }
  }
}
