/*
 * Builds a modal editor for one Docker volume binding with three parts: a host-path field with a
 * folder browser, a container-path field and a read-only flag. Each part is wired into a
 * FragmentedDialog.Commandline through init, apply and validation callbacks that all work on the
 * same DockerVolumeBindingImpl. The configuration converts host paths into local form when they
 * are shown and back when they are stored. The init block runs after the dialog has been built. It
 * limits the folder chooser to mapped local roots and attaches the browse listener, and showAndGet
 * then hands back the dialog's result.
 */
package com.intellij.docker.settings

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.docker.utils.convertDockerMachinePathToLocalPath
import com.intellij.docker.utils.convertLocalPathToDockerMachinePath
import com.intellij.docker.utils.isWindowsPath
import com.intellij.execution.Platform
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.openapi.ui.ComponentWithBrowseButton.BrowseFolderActionListener
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.TextComponentAccessor
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.io.OSAgnosticPathUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.ui.components.JBTextField
import com.intellij.ui.components.fields.ExtendableTextField
import java.awt.event.ActionEvent
import java.util.regex.Pattern
import javax.swing.JComponent
import javax.swing.JTextField
import org.jetbrains.annotations.Nls

internal class DockerVolumeBindingDialog(volumeBinding: DockerVolumeBindingImpl,
                                         config: DockerCloudConfiguration,
                                         alreadyUsedVolumes: List<DockerVolumeBinding>,
                                         @Nls okButtonText: String? = null
) {

  companion object {

    /**
     * Any colon disqualifies the string, so "/data" passes while "/c:/data" is not treated as a
     * Unix absolute path.
     */
    private fun isUnixAbsolutePath(str: String): Boolean = str.startsWith("/") && !str.contains(":")

    // Without a platform, both Windows and Unix absolute paths are accepted
    private fun isAbsolutePath(path: String, platform: Platform? = null) = when (platform) {
      null -> isWindowsPath(path) || isUnixAbsolutePath(path)
      Platform.WINDOWS -> isWindowsPath(path)
      Platform.UNIX -> isUnixAbsolutePath(path)
    }
  }

  /**
   * Intercepts the browse button: on non-Linux hosts with no path mappings it shows a warning and
   * opens no chooser, otherwise the standard folder browser writes the chosen folder into the
   * whole text field.
   */
  private class MyBrowseFolderActionListener(
    private val mainComponent: JComponent,
    private val config: DockerCloudConfiguration,
    fileDescriptor: FileChooserDescriptor,
    textField: ComponentWithBrowseButton<ExtendableTextField>
  ) : BrowseFolderActionListener<ExtendableTextField>(
    textField,
    null,
    fileDescriptor,
    TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT
  ) {
    @Suppress("DuplicatedCode")
    override fun actionPerformed(e: ActionEvent?) {
      if (!SystemInfo.isLinux && config.pathMappings.isEmpty()) {
        Messages.showWarningDialog(mainComponent,
                                   DockerBundle.message("DockerVolumeBindingConfigurable.mapping.warning.message"),
                                   DockerBundle
                                     .message("DockerVolumeBindingConfigurable.mapping.warning.title"))
      }
      else {
        super.actionPerformed(e)
      }
    }
  }

  private val myFileDescriptor : FileChooserDescriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor()
    .withTitle(DockerBundle.message("DockerVolumeBindingConfigurable.BrowseFolderAction.title"))
    .withDescription(DockerBundle.message("DockerVolumeBindingConfigurable.BrowseFolderAction.description"))
  /**
   * Container paths of the other bindings; the edited binding's own path is removed so that saving
   * it unchanged is not reported as a duplicate mount point.
   */
  private val myMountPoints = alreadyUsedVolumes.asSequence().map { it.containerPath }.filterNot { it == volumeBinding.containerPath }.toSet()
  // The field is an ExtendableTextField, so the component is typed over it.
  @Suppress("UNCHECKED_CAST")
  private val myHostPathComponent: ComponentWithBrowseButton<ExtendableTextField> = TextFieldWithBrowseButton(ExtendableTextField()) as ComponentWithBrowseButton<ExtendableTextField>
  /**
   * In each fragment, init copies the binding into the component, apply copies the component back
   * into the binding, and validation returns null when it finds nothing to report.
   */
  private val myDialog : FragmentedDialog.Commandline<DockerVolumeBindingImpl> =
    FragmentedDialog.Commandline(
    title = DockerBundle.message("configurable.DockerVolumeBindingConfigurable.display.name"),
    commandline = DockerBundle.message("DockerVolumeBindingDialog.commandline.title"),
    data = volumeBinding,
    okButtonText = okButtonText,
    help = "reference.docker.deploy.volume-bindings"
  ) {
    textWithBrowseButton(myHostPathComponent, DockerBundle.message("DockerVolumeBindingConfigurable.BrowseFolderAction.title")) {
      emptyText = DockerBundle.message("DockerVolumeBindingConfigurable.BrowseFolderAction.title")
      tooltip = DockerBundle.message("DockerVolumeBindingDialog.host.tooltip")
      popupDescription = DockerBundle.message("DockerVolumeBindingDialog.host.tooltip")
      // Stores the path in docker-machine form; a null component passes null text to the
      // converter.
      apply { c, d -> d.hostPath = convertLocalPathToDockerMachinePath(config, c?.childComponent?.text) }
      // A null conversion result shows as an empty field.
      init { c, d -> c.childComponent.text = convertDockerMachinePathToLocalPath(config, d.hostPath) ?: "" }
      // Predicate over the binding, true only when hostPath is non-blank.
      visible { !it.hostPath.isNullOrBlank() }
      validation { c, _ ->
        val text = c.childComponent.text
        // Blank text, an absolute path for the current platform, a bare name such as "my_data-1"
        // (letters, digits, underscore, hyphen) and a UNC path are accepted; "rel/dir" gets a
        // warning rather than an error.
        if (text.isNullOrBlank() || isAbsolutePath(text, Platform.current()) || Pattern.matches("([a-zA-Z0-9_-]+)+$", text) || OSAgnosticPathUtil.isUncPath(text)) {
          null
        }
        else {
          ValidationInfo(DockerBundle.message("DockerVolumeBindingsEditor.HostPath.validation.invalid.name", text)).asWarning()
        }
      }
    }

    staticText(JBTextField()) {
      emptyText = DockerBundle.message("DockerVolumeBindingsEditor.ContainerPath.title")
      apply { c, d -> d.containerPath = c.text }
      init { c, d -> c.text = d.containerPath }
      tooltip = DockerBundle.message("DockerVolumeBindingDialog.containers.tooltip")
      // Checks run in order and the first failure wins, so a blank path reports "required" before
      // the absolute-path and duplicate checks.
      validation { _, d ->
        when {
          d.containerPath.isNullOrBlank() -> ValidationInfo(DockerBundle.message("DockerVolumeBindingConfigurable.error.container.path.required"))
          // No platform is passed, so either a Windows or a Unix absolute container path is
          // accepted whatever the host OS is.
          !isAbsolutePath(d.containerPath) -> ValidationInfo(DockerBundle.message("DockerVolumeBindingDialog.containers.validation"))
          myMountPoints.contains(d.containerPath) -> ValidationInfo(DockerBundle.message("DockerVolumeBindingsEditor.ContainerPath.validation.mount.point.already.used"))
          else -> null
        }
      }
    }

    // The flag's label and the text "ro" are set here, and getter and setter map it onto
    // isReadOnly.
    flag(DockerBundle.message("DockerVolumeBindingConfigurable.read.only.text"), asNlsSafe("ro")) {
      getter { it.isReadOnly }
      setter { d, v -> d.isReadOnly = v }
      // Only hostPath is checked: a blank host path yields the message whatever the flag's value.
      validation { _, d ->
        if (d.hostPath.isNullOrBlank()) {
          ValidationInfo(DockerBundle.message("DockerVolumeBindingDialog.ro.validation"))
        }
        else {
          null
        }
      }
      popupDescription = DockerBundle.message("DockerVolumeBindingDialog.ro.tooltip")
      tooltip = DockerBundle.message("DockerVolumeBindingDialog.ro.tooltip")
    }
  }

  init {
    val mappings = config.pathMappings
    if (!SystemInfo.isLinux && mappings.isNotEmpty()) {
      // Only mappings whose local path is non-null and resolves in the local file system become
      // chooser roots; the others are dropped.
      myFileDescriptor.roots = mappings.asSequence().mapNotNull { it.localPath }.mapNotNull { LocalFileSystem.getInstance().findFileByPath(it) }.toList()
    }

    // The cast exposes addActionListener on the component. This must run after myDialog is
    // initialized, because the listener uses its mainPanel as the parent of the warning.
    @Suppress("UNCHECKED_CAST")
    (myHostPathComponent as ComponentWithBrowseButton<JTextField>).addActionListener(MyBrowseFolderActionListener(myDialog.mainPanel, config, myFileDescriptor, myHostPathComponent))
  }

  /**
   * The binding passed to the constructor is the object the fragments read and write.
   */
  fun showAndGet(): DockerVolumeBindingImpl? = myDialog.showAndGet()
}
