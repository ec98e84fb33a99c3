/*
 * Builds the settings panel of a Compose target. Each row is bound through a KMutableProperty0 to
 * a field of the configuration. The files field is one text split on ';', the project-name field
 * stores null when blank, and the service combo prefers typed text over the selection. Pressing
 * Load sets the waiting flag, reads the resolved Compose configuration of the chosen server on a
 * background task, and then refills the combo on the UI thread. Applying also resets the
 * configuration's display name.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.util.composeConfig
import com.intellij.docker.remote.run.target.configuration.DockerTargetConfigurable.Companion.dockerServerComboBox
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.configuration.EnvironmentVariablesComponent
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.options.BoundConfigurable
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.MutableProperty
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.toMutableProperty
import kotlinx.coroutines.runBlocking
import javax.swing.DefaultComboBoxModel
import kotlin.reflect.KMutableProperty0

/**
 * Settings of a Compose target: server, configuration files (separated by ';'), service, project name and environment.
 * The service list is loaded from the resolved configuration in the background.
 */
@Suppress("UNCHECKED_CAST")
class DockerComposeTargetConfigurable(private val project: Project,
                                      private val config: DockerComposeTargetEnvironmentConfiguration) : BoundConfigurable(config.displayName, null) {
  /** True while the service list is being loaded. */
  var waitingForDockerComposeServiceName: Boolean = false

  /**
   * The combo is editable, so a service name can be typed without loading the list.
   */
  private val serviceCombo = ComboBox<String>().apply { isEditable = true }

  override fun createPanel(): DialogPanel = panel {
    row("Server:") {
      dockerServerComboBox(DockerComposeTargetConfigurableCreatePanelPanelClosure1x3x1(config)
                             as KMutableProperty0<RemoteServer<DockerCloudConfiguration>?>)
    }
    row("Configuration files:") {
      // Reading trims each part and drops empty ones: " a.yml ; ;b.yml" becomes [a.yml, b.yml].
      // Writing joins the parts back, so the field then shows "a.yml;b.yml".
      val files = (DockerComposeTargetConfigurableCreatePanelPanelClosure1x4x3(config) as KMutableProperty0<List<String>>).toMutableProperty()
      textField().align(AlignX.FILL)
        .bind({ it.text.split(';').map(String::trim).filter(String::isNotEmpty) }, { c, v -> c.text = v.joinToString(";") }, files)
    }
    row("Service:") {
      val service = (DockerComposeTargetConfigurableCreatePanelPanelClosure1x5x1(config) as KMutableProperty0<String?>).toMutableProperty()
      // The editor's text is read first, so a typed name that is not in the list is still stored.
      // The value is null only when both the text and the selection are null.
      cell(serviceCombo).align(AlignX.FILL)
        .bind({ it.editor.item as String? ?: it.selectedItem as String? }, { c, v -> c.selectedItem = v }, service)
      button("Load") { updateServiceNameComboBox() }
    }
    row("Project name:") {
      val projectName = (DockerComposeTargetConfigurableCreatePanelPanelClosure1x6x4(config) as KMutableProperty0<String?>).toMutableProperty()
      // A blank field stores null, and a null value shows as an empty field.
      textField().align(AlignX.FILL).bind({ it.text.ifBlank { null } }, { c, v -> c.text = v.orEmpty() }, projectName)
    }
    row {
      val envs = (DockerComposeTargetConfigurableCreatePanelPanelClosure1x7x3(config) as KMutableProperty0<EnvironmentVariablesData>).toMutableProperty()
      cell(EnvironmentVariablesComponent()).align(AlignX.FILL).bind({ it.envData }, { c, v -> c.envData = v }, envs)
    }
  }

  /** Loads the services of the configured files in the background and offers them in the service combo. */
  private fun updateServiceNameComboBox() {
    // This flag is set before loading and cleared on the UI thread once the combo has been
    // refilled.
    val waiting = DockerComposeTargetConfigurableCreatePanelPanelClosure1x5x2(this)
    val files = config.configurationFiles
    // With no server selected, nothing is loaded and the waiting flag is left unchanged.
    val server = config.dockerServer ?: return
    waiting.set(true)
    val getServices = Runnable {
      // A failure, or a null anywhere in the chain (no CLI, no config, no services), yields an
      // empty list. The combo is then emptied rather than an error being shown.
      val services = runCatching {
        runBlocking { RemoteDockerRuntime.create(server.configuration, project).cli()?.composeConfig(files)?.services?.keys?.toList() }
      }.getOrNull().orEmpty()
      // Swing models must be changed on the UI thread, so the combo is updated through
      // invokeLater.
      ApplicationManager.getApplication().invokeLater {
        val selected = serviceCombo.selectedItem
        serviceCombo.model = DefaultComboBoxModel(services.toTypedArray())
        // A new DefaultComboBoxModel selects its first item, so the previous choice is put back
        // afterwards, even one that is not among the loaded services.
        serviceCombo.selectedItem = selected
        waiting.set(false)
      }
    }
    // getServices blocks on the engine call inside runBlocking, so it is handed to the progress
    // manager instead of being run here.
    ProgressManager.getInstance().run(DockerComposeTargetConfigurableUpdateServiceNameComboBoxTaskClosure(getServices, project, "Loading Compose services"))
  }

  override fun apply() {
    super.apply()
    // This runs after super.apply has written the bound fields into config, so the reset sees the
    // new server, files and service.
    config.resetDisplayName()
  }
}
