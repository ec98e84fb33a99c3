/*
 * Builds the run-configuration editor for a Docker Compose deployment. Each setting of
 * DockerDeploymentConfiguration gets a fragment, tag or variant tag: its reset copies the setting
 * into a UI component, its apply writes it back, and its validation flags bad or conflicting
 * choices. When the Compose file list is edited, handleSourceFilesChanged pushes the list into
 * myComposeFilesFlow. mapLatest turns that list into a ServicesLoadState by asking
 * DockerComposeFileConfigurationProvider for service names, and stateIn keeps the newest state in
 * myServicesLoadStateFlow. That state drives the services popup, the exit-code combo box,
 * getServices and two validations, all inside a coroutine scope that is cancelled when the editor
 * is disposed.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerComposeRemoveImagesOnDown
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.agent.util.nullize
import com.intellij.docker.compose.cli.isUseComposeV2
import com.intellij.docker.compose.configuration.beans.parse.DockerComposeFileConfigurationProvider
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType
import com.intellij.docker.deploymentSource.checkComposeFile
import com.intellij.docker.deploymentSource.checkEnvFile
import com.intellij.docker.deploymentSource.checkProjectName
import com.intellij.docker.deploymentSource.checkTimeout
import com.intellij.docker.deploymentSource.toValidationInfo
import com.intellij.docker.i18n.DockerBundle.message
import com.intellij.docker.resolvePath
import com.intellij.docker.setManySourceFiles
import com.intellij.docker.ui.components.CommaSeparatedField
import com.intellij.docker.ui.utils.LabeledComponentWithSuffix
import com.intellij.docker.ui.utils.ifVisibleOrNull
import com.intellij.docker.ui.utils.labelToWest
import com.intellij.docker.ui.utils.withDynamicAnchorRecompute
import com.intellij.docker.ui.utils.wrapToLabeledComponent
import com.intellij.docker.ui.utils.wrapToLabeledComponentWithSuffix
import com.intellij.execution.configuration.EnvironmentVariablesComponent
import com.intellij.execution.ui.FragmentedSettingsEditor
import com.intellij.execution.ui.SettingsEditorFragment
import com.intellij.execution.ui.utils.fragments
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsSafe
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.JBTextField
import com.intellij.ui.components.textFieldWithBrowseButton
import com.intellij.util.concurrency.annotations.RequiresEdt
import java.awt.Point
import java.nio.file.Paths
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn
import org.jetbrains.annotations.Nls

/**
 * The project is used to resolve and check paths and to open the services popup. The server's
 * configuration is passed to service-name retrieval and picks the label of the up-options group.
 */
class DockerComposeDeploymentEditor(
  private val project: Project,
  private val server: RemoteServer<DockerCloudConfiguration>
) : FragmentedSettingsEditor<DockerDeploymentConfiguration>(null) {

  /**
   * Holds the shared logger and the Result helper used by the service-loading flow.
   */
  companion object {
    internal val LOG: Logger = Logger.getInstance(DockerComposeDeploymentEditor::class.java)

    /**
     * onFailure runs only for a failed Result and returns the same Result, so fold can still map
     * ordinary errors. For example, an I/O error from retrieveServiceNames stays a failure and
     * becomes ServicesLoadingFailed. A CancellationException, such as the one mapLatest raises
     * when a newer file list supersedes a running load, is rethrown, so the superseded load ends
     * instead of producing a failure state.
     */
    internal fun <T> Result<T>.rethrowCancellationExceptions(): Result<T> = onFailure { exception ->
      when (exception) {
        // Cancellation is propagated instead of being reported as a loading failure
        is CancellationException, is ProcessCanceledException -> throw exception
      }
    }
  }

  /**
   * Read and written only by the build variant group, through isForceBuild and applyForceBuild.
   */
  private val myDeploymentSourceType = DockerComposeDeploymentSourceType.getInstance()

  /**
   * Its change listener, registered in init, is what starts reloading the service names.
   */
  private val myComposeFileField: LabeledComponent<ComposeFilesTextFieldEx> =
    ComposeFilesTextFieldEx(project).wrapToLabeledComponent(message("DockerComposeDeploymentEditor.compose.files.text"))
  /**
   * The mapper `{ it }` keeps each comma-separated item as the string itself. The label is placed
   * to the left of the field.
   */
  private val myProfilesField: LabeledComponent<CommaSeparatedField<String>> =
    CommaSeparatedField(message("DockerComposeDeploymentEditor.profiles.emptyText")) { it }.wrapToLabeledComponent(message("DockerComposeDeploymentEditor.profiles.label")).labelToWest()
  /**
   * Uses a single-file chooser. The env.file validation attaches its error directly to this
   * field's component.
   */
  private val myEnvFileField: LabeledComponent<TextFieldWithBrowseButton> =
    textFieldWithBrowseButton(
      null,
      FileChooserDescriptorFactory.createSingleFileDescriptor().withTitle(message("DockerComposeDeploymentEditor.env.file.browse.title"))
    ).wrapToLabeledComponent(message("DockerComposeDeploymentEditor.env.file.label"))
  /**
   * Its browse action, wired in init, opens a popup of the services that have been loaded.
   */
  private val myServicesField: LabeledComponent<DockerComposeServicesField> =
    DockerComposeServicesField().wrapToLabeledComponent(message("DockerComposeDeploymentEditor.services.text"))
  /**
   * Shared by the exit-code combo box and the up.exit.code.from reset and apply.
   * onServicesLoadStateUpdated refills it after each successful load.
   */
  private val myExitCodeComboBoxModel = CollectionComboBoxModel<String>()
  /**
   * Lists the loaded service names in a combo box with a fixed minimum and preferred width of 250.
   */
  private val myExitCodeFromComboBox: LabeledComponentWithSuffix<ComboBox<String>> =
    myExitCodeComboBoxModel
      .let(::ComboBox)
      .apply { setMinimumAndPreferredWidth(250) }
      .wrapToLabeledComponentWithSuffix(
        message("DockerComposeDeploymentEditor.up.exit.code.label"),
        message("DockerComposeDeploymentEditor.up.exit.code.suffix")
      )

  /**
   * A 10-column text field. Its text is stored unparsed in upTimeout and judged only by
   * checkTimeout during validation.
   */
  private val myTimeoutField: LabeledComponentWithSuffix<JBTextField> =
    JBTextField(10)
      .apply { toolTipText = message("DockerComposeDeploymentEditor.up.timeout.hint") }
      .wrapToLabeledComponentWithSuffix(
        message("DockerComposeDeploymentEditor.up.timeout.label"),
        message("DockerComposeDeploymentEditor.up.timeout.suffix")
      )

  /**
   * Child of the shared Docker scope, carrying the current modality state as a context element.
   * The registration with Disposer cancels the scope when this editor is disposed, which stops any
   * load still running and the collector started in init.
   */
  private val myCoroutineScope: CoroutineScope =
    DockerMainCoroutineScopeHolder.getInstance()
      .createChildScope(ModalityState.current().asContextElement(), true)
      .also { Disposer.register(this, Disposable { it.cancel("DockerComposeDeploymentEditor disposal") }) }

  /**
   * null means the file list has not been reported yet. handleSourceFilesChanged writes each new
   * list here.
   */
  private val myComposeFilesFlow: MutableStateFlow<List<String>?> = MutableStateFlow(null)
  /**
   * mapLatest cancels a load still running as soon as a newer file list arrives, so only the
   * latest list can produce a state. stateIn with SharingStarted.Lazily begins upstream collection
   * at the first subscriber and exposes InitialState until then.
   */
  private val myServicesLoadStateFlow: StateFlow<ServicesLoadState> =
    myComposeFilesFlow
      .mapLatest { configurationFiles ->
        when (configurationFiles) {
          // The initial UI state with no trigger fired yet
          null -> InitialState
          else -> {
            // The debug check skips building the message string when debug logging is off.
            if (LOG.isDebugEnabled) {
              LOG.debug("Loading list of services from Compose configurations files: $configurationFiles")
            }
            // An empty list produces an empty loaded set without calling the provider. Any service
            // named in the settings then fails the up.services validation: with services ["web"]
            // and no files, "web" is reported as missing.
            if (configurationFiles.isEmpty()) {
              // No configuration files were chosen, no action is needed
              return@mapLatest ServicesLoaded(emptySet())
            }

            // Any non-cancellation error from the provider becomes ServicesLoadingFailed carrying
            // its localized message.
            runCatching {
              // The provider instance is looked up again on every load.
              val composeFileConfigurationProviderService = DockerComposeFileConfigurationProvider.instance
              composeFileConfigurationProviderService.retrieveServiceNames(server.configuration, configurationFiles)
            }.rethrowCancellationExceptions().fold(
              onSuccess = { services -> ServicesLoaded(services) },
              onFailure = { error -> ServicesLoadingFailed(error.localizedMessage) }
            )
          }
        }
      }
      .catch(DockerComposeDeploymentEditorMyServicesLoadStateFlowClosure2())
      .stateIn(myCoroutineScope, SharingStarted.Lazily, InitialState)

  /**
   * Wires the file-change trigger, starts collecting the load states, hooks the services popup and
   * sets up dynamic anchor recomputation.
   */
  init {
    // Each edit of the Compose file list starts a new service load through
    // handleSourceFilesChanged.
    myComposeFileField.component.addChangeListener { handleSourceFilesChanged() }

    // UNDISPATCHED runs this block at once on the calling thread until it first suspends, so the
    // lazily started state flow gets its subscriber while the editor is being built. collect()
    // takes no action of its own. Each state is handled by the mapper passed to mapLatest, which
    // holds this editor, and upstream errors go to the handler given to catch.
    myCoroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
      myServicesLoadStateFlow
        .mapLatest(DockerComposeDeploymentEditorClosure2x1(this@DockerComposeDeploymentEditor))
        .catch(DockerComposeDeploymentEditorClosure2x2())
        .collect()
    }

    myServicesField.component.apply {
      // Opens the popup over this field. Choosing a service toggles it in the field's text, and a
      // service shows as checked when it is already among the parsed services.
      addActionListener {
        showServicesPopup(
          component =
          this,
          onChosen = this::toggleService,
          isChecked = { service -> service in parsedServices() }
        )
      }
    }

    withDynamicAnchorRecompute()
  }

  /**
   * Returns an empty set both before a load finishes and after a load fails, so callers cannot
   * tell those cases from a configuration with no services. showServicesPopup and the exit-code
   * validation rely on this.
   */
  internal fun getServices(): Set<String> = when (val state = myServicesLoadStateFlow.value) {
    is InitialState -> emptySet()
    is ServicesLoaded -> state.services
    is ServicesLoadingFailed -> emptySet()
  }

  /**
   * Builds every fragment, tag and group of the editor under the "docker.compose" id. The
   * up-options children are nested inside the "up.options" group.
   */
  override fun createFragments(): Collection<SettingsEditorFragment<DockerDeploymentConfiguration, *>> {
    return fragments<DockerDeploymentConfiguration>(message("DockerComposeDeploymentEditor.run"), "docker.compose") {
      fragment(
        "compose.file",
        myComposeFileField
      ) {
        // Cannot be removed, so the Compose file list is always shown and applied.
        isRemovable = false
        // Shows the primary and secondary source files as absolute paths. For example, a relative
        // "docker-compose.yml" that resolvePath resolves under the project appears with its full
        // path.
        reset = { settings, component ->
          component.component.setConfigurationFiles(
            computeComposeFiles(settings)
              .map { it.toAbsolutePath().toString() }
          )
        }
        // Each path string is turned into a File and handed to setManySourceFiles, which stores
        // the primary and secondary files on the settings.
        apply = { settings, component ->
          setManySourceFiles(
            project,
            settings,
            component.component.configurationFiles
              .map { Paths.get(it).toFile() }
          )
        }
        // checkComposeFile signals a problem by throwing. A normal return gives no exception, so
        // toValidationInfo yields nothing, and the same pattern is used by the other check*
        // validations.
        validation = { settings, component ->
          runCatching { checkComposeFile(project, settings) }.exceptionOrNull().toValidationInfo()?.forComponent(component.component)
        }
      }

      // The field is created inline because nothing outside this fragment refers to it.
      fragment(
        "up.project.name",
        JBTextField().wrapToLabeledComponent(message("DockerComposeDeploymentEditor.project.name"))
      ) {
        name = message("DockerComposeDeploymentEditor.project.name.name")
        reset = { settings, component -> component.component.text = settings.composeProjectName }
        // ifVisibleOrNull yields null when the fragment is hidden, so removing the fragment stores
        // an empty name. The same pattern clears the other optional settings below.
        apply = { settings, component -> settings.composeProjectName = component.ifVisibleOrNull { this.component.text } ?: "" }
        // Shown at first only when a project name is already stored.
        visible = { it.composeProjectName.isNotBlank() }
        validation = { settings, _ ->
          runCatching { checkProjectName(settings) }.exceptionOrNull().toValidationInfo()
        }
      }

      fragment(
        "profiles",
        myProfilesField
      ) {
        name = message("DockerComposeDeploymentEditor.profiles.name")
        // Blank entries are dropped before storing. A hidden fragment stores an empty list.
        apply = { settings, component ->
          settings.profiles = component.ifVisibleOrNull { this.component.value.filterNot(String::isBlank).toMutableList() } ?: mutableListOf()
        }
        reset = { settings, component ->
          component.component.value = settings.profiles
        }
        // Shown at first only when at least one profile is stored.
        visible = { !it.profiles.isEmpty() }
        actionHint = message("DockerComposeDeploymentEditor.profiles.actionHint")
      }

      fragment(
        "env",
        EnvironmentVariablesComponent().labelToWest()
      ) {
        name = message("DockerComposeDeploymentEditor.environment.variables")
        // Converts the stored list to a name→value map. If two entries share a name, associate
        // keeps the last one.
        reset = { settings, component ->
          val envs = settings.envVars.associate { it.name to it.value }
          component.envs = envs
        }
        // Rebuilds DockerEnvVarImpl entries from the component's map, or stores an empty list when
        // the fragment is hidden.
        apply = { settings, component ->
          settings.envVars = component.ifVisibleOrNull { envs.map { DockerEnvVarImpl(it.key, it.value) }.toMutableList() } ?: mutableListOf()
        }
        visible = { !it.envVars.isEmpty() }
        actionHint = message("DockerComposeDeploymentEditor.environment.variables.actionHint")
      }

      fragment(
        "env.file",
        myEnvFileField
      ) {
        name = message("DockerComposeDeploymentEditor.env.file.name")
        // A hidden fragment stores an empty path rather than null.
        apply = { settings, component ->
          settings.envFilePath = component.ifVisibleOrNull { this.component.text } ?: ""
        }
        // A null stored path is shown as an empty field.
        reset = { settings, component ->
          component.component.text = settings.envFilePath ?: ""
        }
        // Shown at first only when a non-blank env file path is stored.
        visible = { !it.envFilePath.isNullOrBlank() }
        actionHint = message("DockerComposeDeploymentEditor.env.file.actionHint")
        // checkEnvFile receives the project, presumably so that relative paths can be resolved.
        // Any error is attached to the env file field itself.
        validation = { settings, _ -> runCatching { checkEnvFile(project, settings) }.exceptionOrNull().toValidationInfo()?.forComponent(myEnvFileField.component) }
      }

      // Boolean tags map their checked state directly onto one settings flag through setter and
      // getter.
      tag(
        "enable.compatibility.mode",
        message("DockerComposeDeploymentEditor.enable.compatibility.mode")
      ) {
        setter = { settings, value -> settings.isEnableCompatibilityMode = value }
        getter = { it.isEnableCompatibilityMode }
        actionHint = message("DockerComposeDeploymentEditor.enable.compatibility.mode.hint")
      }

      tag(
        "remove.orphans",
        message("DockerComposeDeploymentEditor.down.remove.orphans")
      ) {
        setter = { settings, value -> settings.removeOrphansOnComposeDown = value }
        getter = { it.removeOrphansOnComposeDown }
        actionHint = message("DockerComposeDeploymentEditor.down.remove.orphans.actionHint")
      }

      tag(
        "remove.volumes",
        message("DockerComposeDeploymentEditor.down.remove.volumes")
      ) {
        setter = { settings, value -> settings.isRemoveVolumesOnComposeDown = value }
        getter = { it.isRemoveVolumesOnComposeDown }
        actionHint = message("DockerComposeDeploymentEditor.down.remove.volumes.actionHint")
      }

      // Three mutually exclusive variants map onto the single removeImagesOnComposeDown value.
      // Each setter writes only when its variant is selected (value true), so deselecting one
      // variant leaves the field for the newly selected one to set.
      variantableTag(
        "down.remove.images",
        message("DockerComposeDeploymentEditor.down.remove.images.group")
      ) {
        // Shown at first only when a mode other than NONE is stored.
        visible = { it.removeImagesOnComposeDown != DockerComposeRemoveImagesOnDown.NONE }
        actionHint = message("DockerComposeDeploymentEditor.down.remove.images.group.hint")
        // The NONE variant is the default, selected when nothing is to be removed.
        variant(
          DockerComposeRemoveImagesOnDown.NONE,
          message("DockerComposeDeploymentEditor.down.remove.images.default"),
          message("DockerComposeDeploymentEditor.down.remove.images.default.hint"),
          selected = { it.removeImagesOnComposeDown == DockerComposeRemoveImagesOnDown.NONE },
          setter = { settings, value -> if (value) settings.removeImagesOnComposeDown = DockerComposeRemoveImagesOnDown.NONE }
        )
        variant(
          DockerComposeRemoveImagesOnDown.ALL,
          message("DockerComposeDeploymentEditor.down.remove.images.all"),
          message("DockerComposeDeploymentEditor.down.remove.images.all.hint"),
          description = message("DockerComposeDeploymentEditor.down.remove.images.all.desc"),
          selected = { it.removeImagesOnComposeDown == DockerComposeRemoveImagesOnDown.ALL },
          { settings, value -> if (value) settings.removeImagesOnComposeDown = DockerComposeRemoveImagesOnDown.ALL }
        )
        variant(
          DockerComposeRemoveImagesOnDown.LOCAL,
          message("DockerComposeDeploymentEditor.down.remove.images.local"),
          message("DockerComposeDeploymentEditor.down.remove.images.local.hint"),
          description = message("DockerComposeDeploymentEditor.down.remove.images.local.desc"),
          selected = { it.removeImagesOnComposeDown == DockerComposeRemoveImagesOnDown.LOCAL },
          { settings, value -> if (value) settings.removeImagesOnComposeDown = DockerComposeRemoveImagesOnDown.LOCAL }
        )
      }

      // Groups the options of the up command. Its group label depends on whether the server
      // configuration uses Compose V2.
      group(
        "up.options",
        message("DockerComposeDeploymentEditor.group.up.name")
      ) {
        group =
          if (server.configuration.isUseComposeV2()) message("DockerComposeDeploymentEditor.group.up.v2") else message("DockerComposeDeploymentEditor.group.up")
        childrenGroupName = message("DockerComposeDeploymentEditor.group.up.childrenGroupName")
        // The group itself is never visible; only its child fragments and tags are shown or
        // hidden.
        visible = { false }
        actionHint = message("DockerComposeDeploymentEditor.group.up.actionHint")

        // The children are built lazily, inside this lambda.
        children = {
          fragment(
            "up.services",
            myServicesField
          ) {
            name = message("DockerComposeDeploymentEditor.services.name")
            // Fills the services field from the stored service list.
            reset = { settings, component ->
              component.component.updateTextField(settings.services)
            }
            // Stores whatever the field parses from its text. The fragment cannot be removed, so
            // this apply always runs.
            apply = { settings, component ->
              settings.services = component.component.parsedServices()
            }
            isRemovable = false
            // Checks only after a successful load. The initial and failed states pass, so unknown
            // services go unreported while nothing is known.
            validation = { settings, component ->
              when (val state = myServicesLoadStateFlow.value) {
                InitialState -> null
                is ServicesLoadingFailed -> null
                is ServicesLoaded -> {
                  // Example: loaded {web, db} with settings ["web", "cache"] gives ["cache"],
                  // which triggers the singular message. ["cache", "queue"] triggers the plural
                  // message listing both names.
                  val nonExistentServices = settings.services.filterNot { it in state.services }
                  when (nonExistentServices.size) {
                    0 -> null
                    1 -> ValidationInfo(
                      message(
                        "DockerComposeServiceScaleDialog.service.does.not.exist.error",
                        nonExistentServices.first()
                      )
                    ).forComponent(component.component)
                    else -> ValidationInfo(
                      message(
                        "DockerComposeServiceScaleDialog.services.does.not.exist.error",
                        nonExistentServices.filterNotNull().myJoinToString()
                      )
                    ).forComponent(component.component)
                  }
                }
              }
            }
          }

          fragment(
            "up.timeout",
            myTimeoutField
          ) {
            name = message("DockerComposeDeploymentEditor.up.timeout.name")
            // A hidden fragment stores an empty timeout.
            apply = { settings, component ->
              settings.upTimeout = component.ifVisibleOrNull { component.component.text } ?: ""
            }
            // Shown at first only when a non-blank timeout is stored.
            visible = { it.upTimeout.isNotBlank() }
            // Points the fragment at the inner text field rather than at the labeled wrapper.
            editorGetter = { it.component }
            reset = { settings, component ->
              component.component.text = settings.upTimeout
            }
            actionHint = message("DockerComposeDeploymentEditor.up.timeout.hint")
            actionDescription = message("DockerComposeDeploymentEditor.up.timeout.desc")
            validation = { settings, component ->
              runCatching { checkTimeout(settings) }.exceptionOrNull().toValidationInfo()?.forComponent(component.component)
            }
          }

          fragment(
            "up.exit.code.from",
            myExitCodeFromComboBox
          ) {
            name = message("DockerComposeDeploymentEditor.up.exit.code.from.name")
            // Stores the model's selected service, or an empty string when the fragment is hidden.
            apply = { settings, component ->
              settings.upExitCodeFromService = component.ifVisibleOrNull { myExitCodeComboBoxModel.selected } ?: ""
            }
            editorGetter = { it.component }
            // Selects the stored name in the shared model. The model is filled only when services
            // load, so the name may not be among its items yet.
            reset = { settings, _ ->
              myExitCodeComboBoxModel.selectedItem = settings.upExitCodeFromService
            }
            visible = { it.upExitCodeFromService.isNotBlank() }
            actionHint = message("DockerComposeDeploymentEditor.up.exit.code.from.actionHint")
            actionDescription = message("DockerComposeDeploymentEditor.up.exit.code.from.desc")
            // The detach conflict is checked first and wins. Only when it does not apply is the
            // chosen service checked against the loaded ones.
            validation = { settings, component ->
              when {
                // Uses the combo box's visibility, not the stored value, to decide whether
                // exit-code-from is in use together with detach.
                component.component.isVisible && settings.isUpDetach -> incompatibleElementsErrorFor(
                  message("DockerComposeDeploymentEditor.up.exit.code.from"),
                  listOf(message("DockerComposeDeploymentEditor.up.detach.desc"))
                )?.forComponent(component.component)
                // getServices is empty before loading completes and after a failure, so in those
                // states a non-blank stored service is reported as missing. For example, "web" is
                // flagged until a load returns a set that contains "web".
                settings.upExitCodeFromService.isNotBlank() && settings.upExitCodeFromService !in getServices() -> ValidationInfo(
                  message(
                    "DockerComposeServiceScaleDialog.service.does.not.exist.error",
                    settings.upExitCodeFromService
                  )
                ).forComponent(component.component)
                else -> null
              }
            }
          }

          fragment(
            "up.scale",
            DockerComposeServiceScalePairPanel(DockerComposeDeploymentEditorCreateFragmentsClosure1x10x2x4(this@DockerComposeDeploymentEditor))
          ) {
            // The panel receives a helper object that holds this editor.
            name = message("DockerComposeDeploymentEditor.up.scale.name")
            // Converts the panel's pairs to a map, so when a service name appears twice the later
            // pair's count wins. A hidden fragment stores an empty map.
            apply = { settings, component ->
              settings.upScaledServices = component.ifVisibleOrNull { data.toMap() } ?: emptyMap()
            }
            // Adds the stored service→count pairs to the panel's data.
            reset = { settings, component ->
              component.data.addAll(settings.upScaledServices.toList())
            }
            // Shown at first only when at least one scaled service is stored.
            visible = { it.upScaledServices.isNotEmpty() }
            actionHint = message("DockerComposeDeploymentEditor.up.scale.hint")
            actionDescription = message("DockerComposeDeploymentEditor.up.scale.desc")
          }

          tag(
            "up.always.recreate",
            message("DockerComposeDeploymentEditor.up.always.recreate.name")
          ) {
            // Stores the checked state of the tag in isUpAlwaysRecreate.
            setter = { settings, value ->
              settings.isUpAlwaysRecreate = value
            }
            getter = { it.isUpAlwaysRecreate }
            actionHint = message("DockerComposeDeploymentEditor.up.always.recreate.actionHint")
            actionDescription = message("DockerComposeDeploymentEditor.up.always.recreate.desc")
            // Always-recreate conflicts with no-recreate. The no-recreate variant checks the same
            // pair from its side.
            validation = { settings, _ ->
              if (settings.isUpNoRecreate) incompatibleElementsErrorFor(
                message("DockerComposeDeploymentEditor.up.always.recreate.desc"),
                listOf(message("DockerComposeDeploymentEditor.up.no.recreate.desc"))
              ) else null
            }
          }

          tag(
            "up.renew.anon.volumes",
            message("DockerComposeDeploymentEditor.up.renew.anon.volumes.name")
          ) {
            // Stores the checked state of the tag in isUpRenewAnonVolumes.
            setter = { settings, value ->
              settings.isUpRenewAnonVolumes = value
            }
            getter = { it.isUpRenewAnonVolumes }
            actionHint = message("DockerComposeDeploymentEditor.up.renew.anon.volumes.actionHint")
            actionDescription = message("DockerComposeDeploymentEditor.up.renew.anon.volumes.desc")
            // Renewing anonymous volumes also conflicts with no-recreate.
            validation = { settings, _ ->
              if (settings.isUpNoRecreate) incompatibleElementsErrorFor(
                message("DockerComposeDeploymentEditor.up.renew.anon.volumes.desc"),
                listOf(message("DockerComposeDeploymentEditor.up.no.recreate.desc"))
              ) else null
            }
          }

          tag(
            "up.remove.orphans",
            message("DockerComposeDeploymentEditor.up.remove.orphans.name")
          ) {
            // Stores the checked state of the tag in isUpRemoveOrphans.
            setter = { settings, value -> settings.isUpRemoveOrphans = value }
            getter = { it.isUpRemoveOrphans }
            actionHint = message("DockerComposeDeploymentEditor.up.remove.orphans.actionHint")
            actionDescription = message("DockerComposeDeploymentEditor.up.remove.orphans.desc")
          }

          variantableTag("up.group.start", message("DockerComposeDeploymentEditor.up.group.start")) {
            // The start group is shown when either no-start or no-deps is set. Its default variant
            // has no setter and is selected only when both flags are false.
            actionHint = message("DockerComposeDeploymentEditor.up.group.start.hint")
            visible = { it.isUpNoStart || it.isUpNoDeps }
            variant(
              "default",
              message("DockerComposeDeploymentEditor.up.group.start.default"),
              message("DockerComposeDeploymentEditor.up.group.start.default.hint"),
              selected = { !it.isUpNoStart && !it.isUpNoDeps }
            )
            // The no-start variant collects every conflicting setting into one list. An empty list
            // yields no error.
            variant(
              "isUpNoStart",
              message("DockerComposeDeploymentEditor.up.no.start.name"),
              message("DockerComposeDeploymentEditor.up.no.start.actionHint"),
              description = message("DockerComposeDeploymentEditor.up.no.start.desc"),
              selected = { it.isUpNoStart },
              { settings, value -> settings.isUpNoStart = value },
              validation = { settings ->
                incompatibleElementsErrorFor(
                  message("DockerComposeDeploymentEditor.up.no.start.desc"),
                  buildList {
                    // Detach and attach-dependencies both conflict with no-start. Setting both
                    // produces one message that names both.
                    if (settings.isUpDetach) add(message("DockerComposeDeploymentEditor.up.detach.desc"))
                    if (settings.isUpAttachDependencies) add(message("DockerComposeDeploymentEditor.up.attach.deps.desc"))
                  }
                )
              }
            )
            // The no-deps variant has no validation of its own.
            variant(
              "isUpNoDeps",
              message("DockerComposeDeploymentEditor.no.deps.name"),
              message("DockerComposeDeploymentEditor.no.deps.actionHint"),
              description = message("DockerComposeDeploymentEditor.no.deps.desc"),
              selected = { it.isUpNoDeps },
              { settings, value -> settings.isUpNoDeps = value }
            )
          }

          variantableTag("up.group.attach", message("DockerComposeDeploymentEditor.up.group.attach.to")) {
            actionHint = message("DockerComposeDeploymentEditor.up.group.attach.to.hint")
            // The attach group is shown when detach or attach-dependencies is set. Its default
            // variant applies only when neither flag is set.
            visible = { it.isUpDetach || it.isUpAttachDependencies }
            variant(
              "default",
              message("DockerComposeDeploymentEditor.up.group.attach.to.default"),
              message("DockerComposeDeploymentEditor.up.group.attach.to.default.hint"),
              selected = { !it.isUpDetach && !it.isUpAttachDependencies }
            )
            // The detach variant lists every setting that conflicts with detach in a single error.
            variant(
              "isUpDetach",
              message("DockerComposeDeploymentEditor.up.detach.name"),
              message("DockerComposeDeploymentEditor.up.detach.actionHint"),
              description = message("DockerComposeDeploymentEditor.up.detach.desc"),
              selected = { it.isUpDetach },
              { settings, value -> settings.isUpDetach = value },
              validation = { settings ->
                incompatibleElementsErrorFor(
                  message("DockerComposeDeploymentEditor.up.detach.desc"),
                  buildList {
                    // Counts exit-code-from as in use whenever its combo box is visible, even if
                    // no service is selected.
                    if (myExitCodeFromComboBox.isVisible) add(message("DockerComposeDeploymentEditor.up.exit.code.from"))
                    if (settings.isUpNoStart) add(message("DockerComposeDeploymentEditor.up.no.start.desc"))
                    if (settings.isUpAbortOnContainerExit) add(message("DockerComposeDeploymentEditor.up.abort.on.exit.desc"))
                  }
                )
              }
            )
            // Attach-dependencies conflicts only with no-start, mirroring the check on the
            // no-start variant.
            variant(
              "isUpAttachDependencies",
              message("DockerComposeDeploymentEditor.up.attach.deps.name"),
              message("DockerComposeDeploymentEditor.up.attach.deps.actionHint"),
              description = message("DockerComposeDeploymentEditor.up.attach.deps.desc"),
              selected = { it.isUpAttachDependencies },
              { settings, value -> settings.isUpAttachDependencies = value },
              validation = { settings ->
                if (settings.isUpNoStart) incompatibleElementsErrorFor(
                  message("DockerComposeDeploymentEditor.up.attach.deps.desc"),
                  listOf(message("DockerComposeDeploymentEditor.up.no.start.desc"))
                ) else null
              }
            )
          }

          variantableTag("up.group.recreate", message("DockerComposeDeploymentEditor.up.group.recreate")) {
            actionHint = message("DockerComposeDeploymentEditor.up.group.recreate.hint")
            // The recreate group is shown when force-recreate or no-recreate is set. Its default
            // variant applies only when neither flag is set.
            visible = { it.isUpForceRecreate || it.isUpNoRecreate }
            variant("default",
                    message("DockerComposeDeploymentEditor.up.group.recreate.default"),
                    message("DockerComposeDeploymentEditor.up.group.recreate.default.hint"),
                    selected = { !it.isUpForceRecreate && !it.isUpNoRecreate })
            // The force-recreate variant has no validation of its own.
            variant("isUpForceRecreate",
                    message("DockerComposeDeploymentEditor.up.force.recreate.name"),
                    message("DockerComposeDeploymentEditor.up.force.recreate.actionHint"),
                    description = message("DockerComposeDeploymentEditor.up.force.recreate.desc"),
                    selected = { it.isUpForceRecreate },
                    { settings, value -> settings.isUpForceRecreate = value })
            // The no-recreate side of the recreate conflicts, so the error appears on whichever
            // element the user is looking at.
            variant("isUpNoRecreate",
                    message("DockerComposeDeploymentEditor.up.no.recreate.name"),
                    message("DockerComposeDeploymentEditor.up.no.recreate.actionHint"),
                    description = message("DockerComposeDeploymentEditor.up.no.recreate.desc"),
                    selected = { it.isUpNoRecreate },
                    { settings, value -> settings.isUpNoRecreate = value },
                    validation = { settings ->
                      incompatibleElementsErrorFor(
                        message("DockerComposeDeploymentEditor.up.no.recreate.desc"),
                        buildList {
                          // Both always-recreate and renew-anon-volumes conflict with no-recreate.
                          // Each one present adds its own entry to the message.
                          if (settings.isUpAlwaysRecreate) add(message("DockerComposeDeploymentEditor.up.always.recreate.desc"))
                          if (settings.isUpRenewAnonVolumes) add(message("DockerComposeDeploymentEditor.up.renew.anon.volumes.desc"))
                        }
                      )
                    })
          }

          variantableTag("up.group.build", message("DockerComposeDeploymentEditor.up.group.build")) {
            actionHint = message("DockerComposeDeploymentEditor.up.group.build.hint")
            // Force-build is read through the deployment source type instead of a plain settings
            // flag.
            visible = { it.isUpNoBuild || myDeploymentSourceType.isForceBuild(it) }
            variant(
              "default",
              message("DockerComposeDeploymentEditor.up.group.build.default"),
              message("DockerComposeDeploymentEditor.up.group.build.default.hint"),
              selected = { !it.isUpNoBuild && !myDeploymentSourceType.isForceBuild(it) }
            )
            // The no-build variant maps directly onto isUpNoBuild.
            variant(
              "isUpNoBuild",
              message("DockerComposeDeploymentEditor.up.no.build.name"),
              message("DockerComposeDeploymentEditor.up.no.build.actionHint"),
              description = message("DockerComposeDeploymentEditor.up.no.build.desc"),
              selected = { it.isUpNoBuild },
              { settings, value -> settings.isUpNoBuild = value }
            )
            // Selecting or clearing force-build goes through applyForceBuild on the deployment
            // source type.
            variant(
              "isForceBuild",
              message("DockerComposeDeploymentEditor.up.build.name"),
              message("DockerComposeDeploymentEditor.up.build.actionHint"),
              description = message("DockerComposeDeploymentEditor.up.build.desc"),
              selected = { myDeploymentSourceType.isForceBuild(it) },
              { settings, value -> myDeploymentSourceType.applyForceBuild(settings, value) }
            )
          }

          variantableTag("up.group.stop.containers", message("DockerComposeDeploymentEditor.up.group.stop.containers")) {
            actionHint = message("DockerComposeDeploymentEditor.up.group.stop.containers.hint")
            // Shown at first only when abort-on-container-exit is set.
            visible = { it.isUpAbortOnContainerExit }
            variant(
              "default",
              message("DockerComposeDeploymentEditor.up.group.stop.containers.default"),
              message("DockerComposeDeploymentEditor.up.group.stop.containers.default.hint"),
              selected = { !it.isUpAbortOnContainerExit },
              setter = { settings, value -> settings.isUpAbortOnContainerExit = value }
            )
            // Abort-on-container-exit maps directly onto isUpAbortOnContainerExit.
            variant(
              "isUpAbortOnContainerExit",
              message("DockerComposeDeploymentEditor.up.abort.on.exit.name"),
              message("DockerComposeDeploymentEditor.up.abort.on.exit.actionHint"),
              description = message("DockerComposeDeploymentEditor.up.abort.on.exit.desc"),
              selected = { it.isUpAbortOnContainerExit },
              { settings, value -> settings.isUpAbortOnContainerExit = value },
              validation = { settings ->
                when {
                  // Abort-on-container-exit conflicts with detach, matching the check on the
                  // detach variant.
                  settings.isUpDetach -> incompatibleElementsErrorFor(
                    message("DockerComposeDeploymentEditor.up.abort.on.exit.desc"),
                    listOf(message("DockerComposeDeploymentEditor.up.detach.desc"))
                  )
                  else -> null
                }
              }
            )
          }
        }
      }.withDynamicAnchorRecompute()
    }
  }

  /**
   * Returns null for an empty list, so callers can build the list conditionally and pass it
   * straight in. Otherwise it returns one ValidationInfo that names forName and all the
   * conflicting elements. For example, detach with ["exit code from", "no start"] gives a single
   * error listing both.
   */
  @Nls
  private fun incompatibleElementsErrorFor(@Nls forName: String, errorElements: List<String>): ValidationInfo? =
    errorElements
      .nullize() // To validate only if there are elements to mention in the error
      ?.let {
        ValidationInfo(message("DockerComposeDeploymentEditor.incompatible.error.mask", forName, it.myJoinToString()))
      }

  /**
   * Does nothing when no services are loaded. Otherwise it anchors the popup at the component's
   * lower edge.
   */
  private fun showServicesPopup(component: TextFieldWithBrowseButton, onChosen: (String) -> Unit, isChecked: (String) -> Boolean) {
    val services = getServices()
    if (services.isEmpty()) return
    val popup = DockerServicesPopup(project, services, onChosen, isChecked)

    // For the services field, the preferred space of its non-null extensions is subtracted from
    // the width. Example: width 300 with extensions of 20 and 16 puts the popup's anchor at x =
    // 264.
    val width = if (component is DockerComposeServicesField) {
      component.size.width - component.expandableTextField.extensions.filterNotNull().sumOf { it.getPreferredSpace() }
    }
    else component.size.width
    // The point is relative to the component, with y equal to its height, so the popup opens just
    // below the field.
    popup.show(RelativePoint(component, Point(width, component.size.height)))
  }

  /**
   * Lists the primary source file first, then the secondary ones. Entries for which resolvePath
   * returns null are dropped.
   */
  private fun computeComposeFiles(settings: DockerDeploymentConfiguration) = listOf(settings.sourceFilePath)
    .plus(settings.secondarySourceFiles)
    .mapNotNull(project::resolvePath)

  @RequiresEdt(generateAssertion = false)
  private fun handleSourceFilesChanged() {
    // Reads the current list from the Compose files field, which may be empty.
    val configurationFiles = myComposeFileField.component.configurationFiles
    if (LOG.isDebugEnabled) {
      LOG.debug("The list of Compose configuration files changed: $configurationFiles")
    }

    // Puts the services field into its loading state before emitting, so it shows loading until
    // the matching state arrives.
    myServicesField.component.onServicesLoading()
    // tryEmit on a MutableStateFlow always succeeds by replacing the value. mapLatest then cancels
    // any load still running for an older list.
    myComposeFilesFlow.tryEmit(configurationFiles)
  }

  @RequiresEdt(generateAssertion = false)
  internal fun onServicesLoadStateUpdated(state: ServicesLoadState) {
    when (state) {
      is InitialState -> Unit // Nothing to do yet
      is ServicesLoaded -> {
        // Marks loading as finished on the services field.
        myServicesField.component.onServicesSuccessfullyLoaded()
        // Clears the exit-code choices and refills them from the loaded set, so services that no
        // longer exist disappear from the combo box.
        myExitCodeComboBoxModel.apply {
          removeAll()
          add(state.services.toList())
        }
      }
      is ServicesLoadingFailed -> {
        // Shows the provider's error message on the services field.
        myServicesField.component.onServicesLoadFailure(state.errorMessage)
      }
    }
  }

  /**
   * The interface is public, but its three implementations are private. Every `when` over the
   * states in this class handles each of them.
   */
  sealed interface ServicesLoadState
  /**
   * No file list has been reported yet, so nothing is known about services.
   */
  private data object InitialState : ServicesLoadState
  /**
   * A load finished. The set is empty when the file list was empty.
   */
  private data class ServicesLoaded(val services: Set<String>) : ServicesLoadState
  /**
   * A load failed with a non-cancellation error, whose localized message is kept for display.
   */
  private data class ServicesLoadingFailed(@NlsSafe val errorMessage: String) : ServicesLoadState
}
