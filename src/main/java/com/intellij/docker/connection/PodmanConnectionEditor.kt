/*
 * Lets the user pick a Podman connection name for a DockerCloudConfiguration from a combo box
 * filled by the Podman CLI. Path changes go into a state flow, and a coroutine started at
 * construction debounces them, lists connections on the IO dispatcher and publishes NotReady,
 * Computing or Computed states that the ComboBoxController renders. createEditor must run before
 * reset, apply, isModified or setEditorIsSelected, which use the lateinit combo box and
 * controller. On Linux the row is hidden and reset and apply leave the stored name alone.
 */
package com.intellij.docker.connection

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.cli.PodmanCliExecutor
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.components.ComboBoxController
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.util.SystemInfo
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.dsl.builder.panel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import javax.swing.JComponent

@Suppress("UNCHECKED_CAST")
internal class PodmanConnectionEditor(
  private val coroutineScope: CoroutineScope,
  private val initialPodmanExecutablePath: String?
) : DockerConnectionConfigurator.ContributedEditor() {
  private lateinit var podmanConnectionsComboBox: ComboBox<String>
  private lateinit var podmanConnectionsComboBoxController: ComboBoxController
  /**
   * Seeded with the initial path, so a non-null path is listed once the debounce period passes,
   * even without an update call.
   */
  private val podmanExecutableStateFlow = MutableStateFlow(initialPodmanExecutablePath)
  /**
   * This is the only link between the listing coroutine and the controller: the coroutine writes
   * states and the controller reads them.
   */
  internal val podmanComboBoxStateFlow = MutableStateFlow<ComboBoxController.State<String>>(ComboBoxController.State.NotReady)

  // The Podman connections combo box is not shown on Linux.
  private val podmanConnectionsComboBoxVisible = !SystemInfo.isLinux

  init {
    // UNDISPATCHED runs the coroutine in the constructing thread until its first suspension, then
    // it continues on IO.
    coroutineScope.launch(Dispatchers.IO, CoroutineStart.UNDISPATCHED) {
      podmanExecutableStateFlow
        .debounce(PODMAN_EXECUTABLE_PATH_DEBOUNCE_TIME_MILLIS)
        .collectLatest { podmanExecutable: String? ->
        if (podmanExecutable == null) {
          podmanComboBoxStateFlow.value = ComboBoxController.State.NotReady
          return@collectLatest
        }
        podmanComboBoxStateFlow.value = ComboBoxController.State.Computing
        val cli = PodmanCliExecutor(podmanExecutable)
        val connections = cli.listConnections().map { connection -> connection.name }
        podmanComboBoxStateFlow.value = ComboBoxController.State.Computed(connections)
      }
    }
  }

  override fun createEditor(): JComponent {
    val panel = panel {
      row {
        podmanConnectionsComboBox = comboBox(CollectionComboBoxModel<String>()).label(
          DockerBundle.message("PodmanConnectionConfigurator.label.podman.connection")
        ).component
        podmanConnectionsComboBoxController = ComboBoxController(podmanConnectionsComboBox,
                                                                 podmanComboBoxStateFlow,
                                                                 coroutineScope)
      }.visible(podmanConnectionsComboBoxVisible)
    }

    if (podmanConnectionsComboBoxVisible) {
      if (initialPodmanExecutablePath != null) {
        updatePodmanConnectionsComboBox(initialPodmanExecutablePath)
      }
    }
    return panel
  }

  fun updatePodmanConnectionsComboBox(podmanExePath: String?) {
    podmanExecutableStateFlow.value = podmanExePath
  }

  override fun resetEditorFrom(s: DockerCloudConfiguration) {
    if (podmanConnectionsComboBoxVisible) {
      podmanConnectionsComboBoxController.setItem(s.storedPodmanConnectionName)
    }
  }

  override fun applyEditorTo(s: DockerCloudConfiguration) {
    if (podmanConnectionsComboBoxVisible) {
      s.storedPodmanConnectionName = podmanConnectionsComboBoxController.item
    }
  }

  /**
   * Uses the combo box selection directly, even when the row is hidden.
   */
  override fun isModified(config: DockerCloudConfiguration): Boolean {
    return podmanConnectionsComboBox.item != config.storedPodmanConnectionName
  }

  override fun setEditorIsSelected(selected: Boolean) {
    super.setEditorIsSelected(selected)
    // The controller's parent panel is enabled only while this editor is the selected one.
    podmanConnectionsComboBoxController.setParentPanelEnabled(selected)
  }

  companion object {
    /**
     * Quiet period after the last change of the Podman executable path before
     * the Podman connections are listed again, so that intermediate paths typed
     * by the user do not each trigger a new listing.
     */
    private const val PODMAN_EXECUTABLE_PATH_DEBOUNCE_TIME_MILLIS = 2000L
  }
}
