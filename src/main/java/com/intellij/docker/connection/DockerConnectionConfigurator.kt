/*
 * Defines the extension contract that each Docker connection type implements. It covers the
 * settings editors, optional hooks for creating CLI processes, locating commands and mapping
 * paths, and how to build the agent config. By default the connection is made directly from apiUrl
 * and certificatesPath. DockerContributedExecutableEditor binds an auto-detect checkbox and two
 * executable path fields to DockerCloudConfiguration through resetEditorFrom and applyEditorTo.
 * Its testConnectionOn passes the version checks to a single-task executor. Configurators are
 * looked up by id through the EP_NAME extension point.
 */
package com.intellij.docker.connection

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.DockerCliConnectionHint
import com.intellij.docker.agent.DockerConnectionInfo
import com.intellij.docker.agent.ExplicitDockerCliConnection
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.cli.CliExecutor
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.components.JBTextFieldWithHint
import com.intellij.docker.ui.utils.onTextChanged
import com.intellij.docker.ui.utils.withFileDescriptor
import com.intellij.docker.ui.utils.withValidator
import com.intellij.docker.utils.ExternalToolException
import com.intellij.docker.utils.SingleTaskExecutor
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.SystemInfo
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.util.PathMappingSettings
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.ui.UIUtil
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nls

/**
 * Value of customConfiguratorId that marks a configuration as SSH-based; sshId checks it.
 */
const val DOCKER_SSH_CONFIGURATOR_ID = "DockerSshConnectionConfigurator"
/**
 * Key under which the SSH configurator stores its config id in contributedData.
 */
const val DOCKER_SSH_CONFIG_ID = "DockerSshConnectionConfigurator.SshConfigId"

internal val DOCKER_DEFAULT_EXECUTABLE = if (SystemInfo.isWindows) "docker.exe" else "docker"
internal val DOCKER_COMPOSE_DEFAULT_EXECUTABLE = if (SystemInfo.isWindows) "docker-compose.exe" else "docker-compose"

/**
 * Yields the contributed SSH id only while the SSH configurator is selected; a configuration with
 * any other customConfiguratorId gives null even if its map holds the key.
 */
val RemoteServer<DockerCloudConfiguration>.sshId: String?
  get() = configuration.takeIf { it.customConfiguratorId == DOCKER_SSH_CONFIGURATOR_ID }
    ?.contributedData
    ?.get(DOCKER_SSH_CONFIG_ID)

/**
 * Case-sensitive suffix check against the platform name. For example, "/usr/bin/docker-compose" on
 * Linux counts as V1, while "/usr/bin/docker" does not.
 */
internal fun String.isDockerComposeV1(): Boolean = endsWith(DOCKER_COMPOSE_DEFAULT_EXECUTABLE)

interface DockerConnectionConfigurator {
  @get:Nls
  val label: String

  // By default a configurator is preselected when the stored customConfiguratorId equals its own
  // id.
  @ApiStatus.OverrideOnly
  fun isShouldBeSelected(config: DockerCloudConfiguration): Boolean = config.customConfiguratorId == id

  /**
   * Creates the editors contributed by this configurator.
   */
  @RequiresEdt
  @ApiStatus.OverrideOnly
  @Throws(ExternalToolException::class)
  suspend fun createEditors(context: ConfiguratorContext): ContributedEditors?

  abstract class ContributedEditor : SettingsEditor<DockerCloudConfiguration>() {
    /**
     * Check is the editor was modified
     */
    open fun isModified(config: DockerCloudConfiguration): Boolean = false

    /**
     * Allow using this editor
     */
    open fun setEditorIsSelected(selected: Boolean) {
      // Enables or disables the whole component tree recursively, not just the root.
      UIUtil.setEnabled(component, selected, true)
    }
  }

  // Optional second editor for executable settings, adding an asynchronous connection test that
  // reports through the callback.
  abstract class ContributedExecutableEditor : SettingsEditor<DockerCloudConfiguration>() {

    /**
     * Check is the editor was modified
     */
    open fun isModified(config: DockerCloudConfiguration): Boolean = false

    /**
     * Execute a call to check the config
     */
    @RequiresEdt
    abstract fun testConnectionOn(configuration: DockerCloudConfiguration, callback: (Result<Unit>) -> Unit)

  }

  // updateConnectionComponentsAvailability is called after each checkbox toggle and each path
  // edit, so the owner can refresh controls that depend on these values.
  class DockerContributedExecutableEditor(
    coroutineScope: CoroutineScope,
    private val updateConnectionComponentsAvailability: () -> Unit
  ) : ContributedExecutableEditor() {
    /**
     * testConnectionOn hands its work and callback to this executor, which is built on the scope
     * passed in.
     */
    private val mySingleTaskExecutor = SingleTaskExecutor(coroutineScope)
    private val myDetectBinaryPathsAutomatically = AtomicBooleanProperty(true)
    /**
     * Both path fields are disposed together with this editor; they are internal so the test
     * closure can update their version display.
     */
    internal val myDockerPath = TextFieldWithBrowseButton(JBTextFieldWithHint(25)).also { Disposer.register(this, it) }
    internal val myDockerComposePath = TextFieldWithBrowseButton(JBTextFieldWithHint(25)).also { Disposer.register(this, it) }
    /**
     * Controls the "move to Compose V2" link and is recomputed on every edit of the compose path.
     */
    private val myMoveToComposeV2Visible = AtomicProperty(false)

    override fun resetEditorFrom(s: DockerCloudConfiguration) {
      // A null setting counts as enabled; only an explicit false turns auto-detection off.
      myDetectBinaryPathsAutomatically.set(s.autoDetectExePaths != false)
      // Null paths are shown as empty fields.
      myDockerPath.text = s.dockerExePath ?: ""
      myDockerComposePath.text = s.dockerComposeExePath ?: ""
    }

    override fun applyEditorTo(s: DockerCloudConfiguration) {
      s.autoDetectExePaths = myDetectBinaryPathsAutomatically.get()
      s.dockerExePath = myDockerPath.text
      s.dockerComposeExePath = myDockerComposePath.text
    }

    override fun createEditor(): JComponent = panel {
      row {
        checkBox(DockerBundle.message("DockerConnectionConfigurable.checkbox.detect.executable.paths.automatically"))
          .bindSelected(myDetectBinaryPathsAutomatically)
          .onChanged {
            // Updates the property before notifying the owner, so the callback already sees the
            // new state.
            myDetectBinaryPathsAutomatically.set(it.isSelected)
            updateConnectionComponentsAvailability()
          }
      }
      // Manual path fields are indented by 15 and shown only while auto-detection is off.
      panel {
        row(DockerBundle.message("settings.docker.executable")) {
          cell(myDockerPath)
            .withFileDescriptor(DockerBundle.message("settings.choose.docker.executable.location"), DOCKER_DEFAULT_EXECUTABLE)
            .align(AlignX.FILL)
            .withValidator()
            .applyToComponent {
              onTextChanged { updateConnectionComponentsAvailability() }
            }
        }
        row(DockerBundle.message("settings.docker.compose.executable")) {
          cell(myDockerComposePath)
            .withFileDescriptor(DockerBundle.message("settings.choose.docker.compose.executable.location"),
                                DOCKER_DEFAULT_EXECUTABLE, DOCKER_COMPOSE_DEFAULT_EXECUTABLE)
            .align(AlignX.FILL)
            .withValidator()
            .applyToComponent {
              onTextChanged {
                // The link appears only while the compose path ends with the V1 executable name.
                myMoveToComposeV2Visible.set(it.isDockerComposeV1())
                updateConnectionComponentsAvailability()
              }
            }
        }
        row {
          // The link switches Compose to the Docker executable (Compose V2 plugin)
          comment(DockerBundle.message("DockerToolsConfigurable.compose.move.to.v2.comment")) {
            // Setting the text fires onTextChanged again, which hides the link unless the Docker
            // path itself ends with the Compose V1 name.
            myDockerComposePath.text = myDockerPath.text
          }.visibleIf(myMoveToComposeV2Visible)
        }
      }.customize(UnscaledGaps(left = 15))
        .visibleIf(myDetectBinaryPathsAutomatically.not())
    }

    /**
     * Any difference in either path or in the auto-detect flag counts as a modification.
     */
    override fun isModified(config: DockerCloudConfiguration): Boolean =
      config.dockerExePath != myDockerPath.text ||
      config.dockerComposeExePath != myDockerComposePath.text ||
      config.autoDetectExePaths != myDetectBinaryPathsAutomatically.get()

    @RequiresEdt
    override fun testConnectionOn(configuration: DockerCloudConfiguration, callback: (Result<Unit>) -> Unit) {
      // Captured on the EDT so the closure can update the UI under the same modality, for example
      // inside a modal settings dialog.
      val callerModalityState = ModalityState.current()
      mySingleTaskExecutor.exec(
        DockerConnectionConfiguratorDockerContributedExecutableEditorTestConnectionOnClosure(callerModalityState, configuration, this),
        callback
      )
    }
  }

  // Pairs the required main editor with the optional executable editor.
  class ContributedEditors(
    val editor: ContributedEditor,
    val executableEditor: ContributedExecutableEditor? = null
  )

  class ConfiguratorContext(
    val coroutineScope: CoroutineScope
  )

  @ApiStatus.Internal
  interface Beta

  // Null means no override, and the default process creation is used.
  @get:ApiStatus.OverrideOnly
  @get:ApiStatus.Internal
  val cliProcessCreator: (suspend (DockerCloudConfiguration, GeneralCommandLine) -> Process)?
    get() = null

  @get:ApiStatus.OverrideOnly
  @get:ApiStatus.Internal
  val dockerCliCreator: (suspend (DockerCloudConfiguration) -> DockerCli)?
    get() = null

  @get:ApiStatus.OverrideOnly
  @get:ApiStatus.Internal

  val dockerComposeCliCreator: (suspend (DockerCloudConfiguration) -> CliExecutor)?
    get() = null


  /**
   * Unique ID for the extension.
   */
  @get:ApiStatus.OverrideOnly
  @get:ApiStatus.Internal
  val id: String

  // Default connection goes straight to apiUrl, using certificatesPath for TLS.
  @Throws(ExternalToolException::class)
  suspend fun configureConnection(config: DockerCloudConfiguration): DockerAgentConfig? = DockerAgentConfig.Impl(config.apiUrl, config.certificatesPath)

  // Default hint tells the CLI to use the same explicit endpoint and certificates.
  fun getDockerCliConnectionHint(config: DockerCloudConfiguration): DockerCliConnectionHint = ExplicitDockerCliConnection(DockerConnectionInfo(config.apiUrl, config.certificatesPath))

  @get:ApiStatus.OverrideOnly
  @get:ApiStatus.Internal

  val commandLocator: (suspend (DockerCloudConfiguration, String) -> String?)?
    get() = null

  @get:ApiStatus.OverrideOnly
  @get:ApiStatus.Internal
  val pathMapper: ((DockerCloudConfiguration, Project?) -> PathMappingSettings?)?
    get() = null

  // Each configurator decides how to detect changes in an editor relative to the baseline
  // configuration.
  fun isEditorModified(editor: SettingsEditor<DockerCloudConfiguration>, baseline: DockerCloudConfiguration): Boolean

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<DockerConnectionConfigurator> = ExtensionPointName("com.intellij.docker.connection.configurator")

    /**
     * Finds the registered [DockerConnectionConfigurator] with the given ID
     */
    @JvmStatic
    fun findById(id: String?): DockerConnectionConfigurator? {
      // A null id never matches, so the extension list is not scanned.
      if (id == null) return null
      // Returns the first registered configurator with this id, or null when none matches.
      return EP_NAME.findFirstSafe { it.id == id }
    }

    /**
     * Identifies WSL by its configurator ID
     */
    @JvmStatic
    fun isWsl(id: String?): Boolean {
      // Plain string comparison; a null or unknown id gives false.
      return id == "DockerWslConnectionConfigurator"
    }
  }
}
