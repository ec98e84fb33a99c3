/*
 * Adds a TCP-socket choice to the Docker connection settings, with an editor for an engine URL and
 * an optional certificates folder. The configurator decides whether it is preselected for a saved
 * configuration, and it builds one editor for each createEditors call. createEditor must run
 * before isModified, resetEditorFrom or applyEditorTo, because those read the lateinit fields it
 * sets. applyEditorTo validates both fields before it writes either one back.
 */
package com.intellij.docker.connection

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.connection.DockerConnectionConfigurator.ConfiguratorContext
import com.intellij.docker.connection.DockerConnectionConfigurator.ContributedEditor
import com.intellij.docker.connection.DockerConnectionConfigurator.ContributedEditors
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.utils.safeTrim
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.ui.TextComponentAccessor
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.dsl.builder.panel
import java.io.File
import javax.swing.JComponent
import javax.swing.JTextField

internal class DockerTcpConnectionConfigurator : DockerConnectionConfigurator {
  override val id: String = ID

  override val label: String = DockerBundle.message("DockerCloudConfigurable.tcp.socket.text")

  override suspend fun createEditors(context: ConfiguratorContext): ContributedEditors = ContributedEditors(MyEditor())

  override fun isEditorModified(editor: SettingsEditor<DockerCloudConfiguration>, baseline: DockerCloudConfiguration): Boolean {
    // Any editor this class did not build is reported as modified.
    return (editor as? MyEditor)?.isModified(baseline) ?: true
  }

  override fun isShouldBeSelected(config: DockerCloudConfiguration): Boolean {
    return super.isShouldBeSelected(config) ||
           (config.customConfiguratorId == null && config.apiUrl.isNotBlank() && !config.certificatesPath?.isBlank().let { it == null || it })
  }

  private inner class MyEditor : ContributedEditor() {

    private lateinit var myApiUrlTextField: JTextField
    private lateinit var myCertificatesPathTextField: TextFieldWithBrowseButton

    override fun createEditor(): JComponent {
      return panel {
        row {
          label(DockerBundle.message("DockerCloudConfigurable.engine.url.text"))
          textField()
            .also { myApiUrlTextField = it.component }
        }
        row {
          label(DockerBundle.message("DockerCloudConfigurable.certificates.folder.text"))
          textFieldWithBrowseButton()
            .also {
              val singleFolderDescriptor: FileChooserDescriptor = FileChooserDescriptorFactory
                .createSingleFolderDescriptor()
                .withTitle(DockerBundle.message("DockerCloudConfigurable.chooser.certificates.title"))
              // The chosen folder replaces the whole text of the field.
              it.component.addBrowseFolderListener(null, singleFolderDescriptor, TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT)
              myCertificatesPathTextField = it.component
            }
        }
      }
    }

    override fun isModified(config: DockerCloudConfiguration): Boolean {
      // The URL is trimmed on both sides before comparing, so whitespace-only edits to it are not
      // changes.
      return myApiUrlTextField.text.safeTrim() != config.apiUrl.safeTrim() || myCertificatesPathTextField.text != config.certificatesPath
    }

    override fun resetEditorFrom(s: DockerCloudConfiguration) {
      // A configuration owned by another configurator leaves the fields as they were.
      if (s.customConfiguratorId != id) return
      myApiUrlTextField.text = s.apiUrl
      myCertificatesPathTextField.text = s.certificatesPath ?: ""
    }

    override fun applyEditorTo(s: DockerCloudConfiguration) {
      val apiUrl = myApiUrlTextField.text.safeTrim()
      // Both checks throw before any assignment, so a rejected value leaves s unchanged.
      if (StringUtil.isEmpty(apiUrl)) throw RuntimeConfigurationError(DockerBundle.message("DockerCloudConfigurable.error.apiUrlRequired"))
      val certificatesPath = myCertificatesPathTextField.text.safeTrim()
      // An empty path skips the check and is stored as an empty string. A non-empty path only has
      // to exist, not be a directory.
      if (!StringUtil.isEmpty(certificatesPath) && !File(certificatesPath).exists()) {
        throw RuntimeConfigurationError(DockerBundle.message("DockerCloudConfigurable.error.certificatesFolder.missing", certificatesPath))
      }
      s.apiUrl = apiUrl
      s.certificatesPath = certificatesPath
    }
  }

  companion object {
    /**
     * Also served as id, which resetEditorFrom compares with customConfiguratorId.
     */
    const val ID: String = "DockerTcpConnectionConfigurator"
  }
}
