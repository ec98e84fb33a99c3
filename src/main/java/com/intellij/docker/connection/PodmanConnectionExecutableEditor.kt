/*
 * Edits how the Podman executable is chosen: a checkbox turns auto-detection on or off, and a path
 * field is shown only while auto-detection is off. Every change reports the effective executable
 * through onPodmanExecutableSettingsChanged. resetEditorFrom, applyEditorTo and isModified keep
 * the checkbox and field in step with the configuration's autoDetectExePaths flag and its
 * contributed path entry. testConnectionOn reads the Podman version and checks that an agent
 * connects, then shows the result on the field before passing it to the callback.
 */
package com.intellij.docker.connection

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.util.safeCatching
import com.intellij.docker.createAgent
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.components.JBTextFieldWithHint
import com.intellij.docker.ui.utils.onTextChanged
import com.intellij.docker.ui.utils.updateExecutableVersion
import com.intellij.docker.ui.utils.withFileDescriptor
import com.intellij.docker.ui.utils.withValidator
import com.intellij.docker.utils.SingleTaskExecutor
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.Disposer
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.util.concurrency.annotations.RequiresEdt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import javax.swing.JComponent

/**
 * A container for the Podman executable path and Auto-detect checkbox.
 */
internal class PodmanConnectionExecutableEditor(coroutineScope: CoroutineScope, private val defaultPodmanExePath: String,
                                                private val onPodmanExecutableSettingsChanged: (String?) -> Unit) : DockerConnectionConfigurator.ContributedExecutableEditor() {
  /**
   * Starts true; it drives both the path panel's visibility and which value podmanExecutable
   * returns.
   */
  private val detectBinaryPathsAutomatically = AtomicBooleanProperty(true)
  /**
   * Registered with Disposer under this editor, so the field is disposed together with it.
   */
  internal val podmanPath = TextFieldWithBrowseButton(JBTextFieldWithHint(25)).also { Disposer.register(this, it) }
  private val singleTaskExecutor = SingleTaskExecutor(coroutineScope)

  override fun createEditor(): JComponent {
    return panel {
      row {
        checkBox(
          DockerBundle.message("PodmanConnectionConfigurator.checkbox.detect.executable.paths.automatically")
        ).bindSelected(detectBinaryPathsAutomatically).apply {
          onChanged {
            detectBinaryPathsAutomatically.set(it.isSelected)
            // With auto-detect on, the callback receives defaultPodmanExePath whatever the field
            // holds.
            onPodmanExecutableSettingsChanged.invoke(podmanExecutable)
          }
        }
      }
      // Indented 15 unscaled pixels and visible only while auto-detect is off.
      panel {
        row(DockerBundle.message("PodmanConnectionExecutableEditor.podman.executable")) {
          cell(podmanPath).withFileDescriptor(DockerBundle.message("PodmanConnectionExecutableEditor.choose.podman.executable.location"),
                                              PODMAN_DEFAULT_EXECUTABLE).align(AlignX.FILL)
            .withValidator()
            .applyToComponent { onTextChanged { onPodmanExecutableSettingsChanged.invoke(podmanExecutable) } }
        }
      }.customize(UnscaledGaps(left = 15)).visibleIf(detectBinaryPathsAutomatically.not())
    }
  }

  /**
   * For example, with auto-detect off and the field holding " /usr/bin/podman ", this yields
   * "/usr/bin/podman"; with it on, the field is ignored.
   */
  private val podmanExecutable: String?
    get() = if (detectBinaryPathsAutomatically.get()) {
      defaultPodmanExePath
    }
    else {
      podmanPath.text.trim()
    }

  override fun resetEditorFrom(config: DockerCloudConfiguration) {
    // A missing flag counts as auto-detect on.
    detectBinaryPathsAutomatically.set(config.autoDetectExePaths ?: true)
    @Suppress("SENSELESS_COMPARISON")
    if (config.contributedData != null) {
      // Falls back to the default path when no path is stored under this key.
      podmanPath.text = config.contributedData?.get("PodmanConnectionConfigurator.PodmanExecutable") ?: defaultPodmanExePath
    }
    else {
      podmanPath.text = defaultPodmanExePath
    }
  }

  override fun applyEditorTo(config: DockerCloudConfiguration) {
    config.autoDetectExePaths = detectBinaryPathsAutomatically.get()
    @Suppress("SENSELESS_COMPARISON")
    if (config.contributedData != null) {
      // Stores the raw, untrimmed field text, even while auto-detect is on.
      config.contributedData?.set("PodmanConnectionConfigurator.PodmanExecutable", podmanPath.text)
    }
  }

  override fun isModified(config: DockerCloudConfiguration): Boolean {
    // A configuration with a null flag counts as modified while the checkbox holds true, because
    // null differs from true.
    return config.contributedData?.get("PodmanConnectionConfigurator.PodmanExecutable") != podmanPath.text ||
           config.autoDetectExePaths != detectBinaryPathsAutomatically.get()
  }

  @RequiresEdt
  override fun testConnectionOn(configuration: DockerCloudConfiguration, callback: (Result<Unit>) -> Unit) {
    // Captured before the task starts so that the later EDT update runs under the caller's
    // modality, for example inside a modal dialog.
    val callerModalityState = ModalityState.current()
    singleTaskExecutor.exec({
      val podmanVersionResult = safeCatching {
        val configurationData = configuration.getMandatoryPodmanConfigurationData()
        // The version is read before connecting, so a CLI failure ends the task without an agent
        // being created.
        val version = configurationData.podmanCli.version()
        try {
          val agent = configuration.createAgent()
          check(agent.isConnected()) { "Connection to Podman is not established" }
          version
        }
        catch (e: ConfigurationException) {
          // Rethrown unchanged so its message is not wrapped in the socket-failure text.
          throw e
        }
        catch (e: Exception) {
          val reason = e.localizedMessage
          // Chooses the message variant: 0 when there is no reason to show, 1 to include it.
          val reasonChoice = if (reason.isNullOrBlank()) 0 else 1
          throw RuntimeException(DockerBundle.message("PodmanConnectionExecutableEditor.connection.to.podman.socket.failed", reasonChoice, reason), e)
        }
      }
      withContext(Dispatchers.EDT + callerModalityState.asContextElement()) {
        // The field shows the outcome of both success and failure.
        podmanPath.updateExecutableVersion(podmanVersionResult)
      }
      // Turns a failed result back into an exception so the failure leaves the task.
      podmanVersionResult.getOrThrow()
    }, callback)
  }
}
