/*
 * Builds the settings panel for a Docker connection: a card area holding an executables editor, a
 * radio-button area for contributed connection editors, a status line and a path-mapping editor.
 * createComponent fills both placeholders in a coroutine on the EDT, and only when that coroutine
 * completes does it allow connection checks and call reset. isModified, apply and reset move
 * values between these editors and the DockerCloudConfiguration.
 * updateConnectionComponentsAvailability writes the selected editor into a throwaway configuration
 * and tests it, showing the outcome in an observable status text. dispose cancels the child scope
 * that the coroutines here run in.
 */
package com.intellij.docker.settings

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.connection.DockerConnectionConfigurator
import com.intellij.docker.connection.DockerConnectionConfigurator.ConfiguratorContext
import com.intellij.docker.connection.DockerConnectionConfigurator.ContributedEditor
import com.intellij.docker.connection.DockerConnectionConfigurator.ContributedExecutableEditor
import com.intellij.docker.connection.DockerConnectionConfigurator.DockerContributedExecutableEditor
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.docker.ui.utils.installActivityListener
import com.intellij.docker.ui.utils.newCardPanel
import com.intellij.docker.ui.utils.newRadioButtonPanel
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.icons.AllIcons
import com.intellij.ide.IdeBundle
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.Disposer
import com.intellij.remoteServer.CloudBundle
import com.intellij.remoteServer.RemoteServerConfigurable
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.HelpIdAwareLinkListener
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.actionButton
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.ui.JBEmptyBorder
import java.util.function.Supplier
import javax.swing.ButtonGroup
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DockerConnectionConfigurable(internal val configuration: DockerCloudConfiguration) : RemoteServerConfigurable(), CheckedDisposable {
  /**
   * The supervisor job keeps one failed child coroutine from cancelling the others; dispose
   * cancels the whole scope.
   */
  private val myScope: CoroutineScope = DockerMainCoroutineScopeHolder.getInstance().createChildScope(useSupervisorJob = true)
  private val myPathMappingEditor: DockerPathMappingEditor = DockerPathMappingEditor()
  /**
   * This map and myContributedEditors share configurator ids as keys. isModified and reset use !!
   * on the editor lookup, so each id that has a button must also have an editor.
   */
  internal val myContributedButtons: MutableMap<String, JBRadioButton> = mutableMapOf()
  internal val myContributedEditors: MutableMap<String, ContributedEditor> = mutableMapOf()
  /**
   * Observable text; the text row built in createComponent re-renders on each change.
   */
  private val myConnectionStatusText = AtomicProperty("")
  /**
   * Registering it under this disposable ties its disposal to this configurable's.
   */
  internal val myDockerExecutableEditor = DockerContributedExecutableEditor(
    myScope, DockerConnectionConfigurableMyDockerExecutableEditorClosure(this)
  ).also { Disposer.register(this, it) }
  internal val myContributedExecutableEditors = mutableMapOf<String, ContributedExecutableEditor>()
  /**
   * isModified, apply, reset and connection tests all go through this editor. reset replaces it
   * according to customConfiguratorId.
   */
  internal var myCurrentExecutablesEditor: ContributedExecutableEditor = myDockerExecutableEditor
  internal val myPathsPanelIsVisible = AtomicBooleanProperty(false)

  /**
   * Volatile, so the write in dispose is visible to isDisposed callers on any thread.
   */
  @Volatile
  private var myIsDisposed: Boolean = false

  internal val myProgressIconHolder = JBLabel(AnimatedIcon.Default.INSTANCE)

  internal val myButtonsGroup = ButtonGroup()

  /**
   * Stays false until the placeholder-filling coroutine completes; until then
   * updateConnectionComponentsAvailability starts no connection test.
   */
  internal var myCanCheckConnection: Boolean = false

  internal val myInProgressConfiguratorsSet = DockerConnectionConfigurableMyInProgressConfiguratorsSetClosure(this)

  internal val myConfiguratorContext = ConfiguratorContext(myScope)

  override fun createComponent(): JComponent {
    // A mutable copy of the extension list is handed to the closures, so changes to it do not
    // touch the extension point.
    val configurators: MutableList<DockerConnectionConfigurator> = ArrayList(DockerConnectionConfigurator.EP_NAME.extensionList)
    val executablesPlaceHolderObject = newCardPanel()
    val executablesPlaceHolder = executablesPlaceHolderObject.panel
    val mainPlaceHolder = newRadioButtonPanel()

    fun configurePlaceHolders() {
      executablesPlaceHolderObject.addCard(myDockerExecutableEditor.component, true)
      // UNDISPATCHED runs the body at once in the calling thread until its first suspension.
      // ModalityState.any lets it resume while a modal dialog is open.
      myScope.launch(
        Dispatchers.EDT + ModalityState.any().asContextElement(), CoroutineStart.UNDISPATCHED,
        DockerConnectionConfigurableCreateComponentConfigurePlaceHoldersClosure(this, configurators, mainPlaceHolder, executablesPlaceHolderObject)
      ).invokeOnCompletion {
        // connection checks are allowed only after the place holders have been filled
        myCanCheckConnection = true
        // reset runs after the flag is set, so its call to updateConnectionComponentsAvailability
        // can start a test, and the controls added by the coroutine receive the stored values.
        reset()
      }
    }

    // On each activity in the card area, execution switches to the EDT before the closure runs;
    // the listener is bound to this disposable and scope.
    executablesPlaceHolder.installActivityListener(this, myScope) {
      withContext(Dispatchers.EDT, DockerConnectionConfigurableCreateComponentClosure1x1(this))
    }
    mainPlaceHolder.installActivityListener(this, myScope) {
      withContext(Dispatchers.EDT, DockerConnectionConfigurableCreateComponentClosure2x1(this))
    }
    return panel {
      // Runs while the panel DSL builds, so the Docker card is added and the coroutine launched
      // before the rows below exist.
      configurePlaceHolders()
      row {
        icon(AnimatedIcon.Default.INSTANCE).gap(RightGap.SMALL)
        comment(DockerBundle.message("Loading.label"))
      }.visibleIf(!myPathsPanelIsVisible)
      row { cell(executablesPlaceHolder) }
      row {
        label(DockerBundle.message("DockerCloudConfigurable.connect.daemon.text")).resizableColumn()
        cell(myProgressIconHolder)
        // The refresh button gets a reference to configurePlaceHolders along with both
        // placeholders, so it can run the filling step again.
        actionButton(DockerConnectionConfigurableCreateComponentClosure3x3x1(
          this@DockerConnectionConfigurable, executablesPlaceHolder, mainPlaceHolder, executablesPlaceHolderObject, configurators,
          ::configurePlaceHolders,
          Supplier { IdeBundle.message("action.refresh") },
          AllIcons.Actions.Refresh
        ))
      }
      row { cell(mainPlaceHolder) }
      row {
        text("")
          .applyToComponent {
            addHyperlinkListener(HelpIdAwareLinkListener.getInstance())
            // The listener is registered under this disposable, so it stops updating once the
            // configurable is disposed.
            myConnectionStatusText.afterChange(this@DockerConnectionConfigurable) {
              text = asNlsSafe(it)
            }
          }
      }
      row {
        cell(myPathMappingEditor.panel)
          .align(Align.FILL)
      }
    }.withBorder(JBEmptyBorder(10))
  }

  override fun isModified(): Boolean {
    if (myCurrentExecutablesEditor.isModified(configuration)) {
      return true
    }
    // Only the first selected button decides. A selected id that differs from the stored
    // customConfiguratorId means modified; a matching id leads to comparing the editor and the
    // path mappings. With no button selected, path mappings are not compared and the result is
    // false.
    for ((key, value) in myContributedButtons) {
      if (value.isSelected) {
        val configurator = DockerConnectionConfigurator.findById(key)!!
        if (key != configuration.customConfiguratorId) {
          return true
        }
        val contributedEditor = myContributedEditors[key]!!
        return configurator.isEditorModified(contributedEditor, configuration) ||
               !ContainerUtil.equalsIdentity(myPathMappingEditor.items, configuration.pathMappings)
      }
    }
    return false
  }

  override fun apply() {
    // Connection fields are cleared first, so nothing from a previously chosen connection type is
    // left behind.
    configuration.apiUrl = ""
    configuration.certificatesPath = null
    configuration.customConfiguratorId = null
    myCurrentExecutablesEditor.applyTo(configuration)
    for ((key, value) in myContributedButtons) {
      // A button with no editor is skipped. Each selected button's editor is applied, and
      // customConfiguratorId is set to that button's key.
      val contributedEditor = myContributedEditors[key] ?: continue
      if (value.isSelected) {
        contributedEditor.applyTo(configuration)
        configuration.customConfiguratorId = key
      }
    }
    if (configuration.customConfiguratorId == null) {
      // By this point the cleared fields and the executables editor's values are already written
      // to configuration.
      throw RuntimeConfigurationError(DockerBundle.message("DockerCloudConfigurable.error.connectionNotSpecified"))
    }
    // List.copyOf stores an unmodifiable snapshot, so later edits in the editor do not reach the
    // configuration until the next apply.
    configuration.pathMappings = java.util.List.copyOf(myPathMappingEditor.items)
    configuration.dropCache()
  }

  override fun reset() {
    val activeEditorId = configuration.customConfiguratorId
    // For example, id "x" with no entry in myContributedExecutableEditors yields null, and the
    // next line falls back to the Docker editor; a null id also selects it.
    val activeEditor =
      if (activeEditorId == null) myDockerExecutableEditor else myContributedExecutableEditors[activeEditorId]
    myCurrentExecutablesEditor = activeEditor ?: myDockerExecutableEditor
    if (activeEditorId != null) {
      val button = myContributedButtons[activeEditorId]
      if (button != null) {
        val contributedEditor = myContributedEditors[activeEditorId]
        button.setSelected(true)
        // The !! relies on each id that has a button also having an editor.
        contributedEditor!!.resetFrom(configuration)
      }
    }
    // Unselected editors are reset too, so switching radio buttons shows the stored values.
    for ((key, value) in myContributedEditors) {
      if (key == activeEditorId) {
        continue
      }
      value.resetFrom(configuration)
    }
    myPathMappingEditor.items = configuration.pathMappings
    // This runs before the executables editor's resetFrom, so any test started here applies that
    // editor's earlier state.
    updateConnectionComponentsAvailability()
    myCurrentExecutablesEditor.resetFrom(configuration)
  }

  @RequiresEdt
  internal fun updateConnectionComponentsAvailability() {
    for ((key, value) in myContributedEditors) {
      val button = myContributedButtons[key]
      // Each editor learns whether its button exists and is selected; an editor without a button
      // is treated as unselected.
      value.setEditorIsSelected(button != null && button.isSelected)
    }
    if (myCanCheckConnection) {
      val configuratorEntry = myContributedEditors.entries
        .firstOrNull { myContributedButtons[it.key]?.isSelected ?: false } ?: return
      val id = configuratorEntry.key
      val editor = configuratorEntry.value
      // Testing a throwaway configuration leaves the stored one untouched until apply.
      val temporaryConfiguration = DockerCloudConfiguration()
      temporaryConfiguration.customConfiguratorId = id
      myCurrentExecutablesEditor.applyTo(temporaryConfiguration)
      // An exception from the editor becomes status text instead of propagating, and no test
      // starts.
      val result = kotlin.runCatching {
        editor.applyTo(temporaryConfiguration)
      }
      result.exceptionOrNull()?.run {
        myConnectionStatusText.set(CloudBundle.message("cloud.status.cannot.connect", this))
      }
      if (result.isSuccess) {
        testConnectionOn(temporaryConfiguration)
      }
    }
  }

  override fun isDisposed(): Boolean = myIsDisposed

  override fun dispose() {
    myScope.cancel()
    myIsDisposed = true
  }


  private fun testConnectionOn(temporaryConfiguration: DockerCloudConfiguration) {
    myConnectionStatusText.set(CloudBundle.message("task.title.connecting"))
    // The callback sets a success message or an error. For a Cli.ExitCodeException whose stderr
    // lines are ["a", "b"], the status reads "a b".
    myCurrentExecutablesEditor.testConnectionOn(temporaryConfiguration) { result ->
      if (result.isSuccess) {
        myConnectionStatusText.set(CloudBundle.message("cloud.status.connection.successful"))
      }
      result.exceptionOrNull()?.let {
        if (it is Cli.ExitCodeException)
          myConnectionStatusText.set(it.result.stdErr.joinToString(" "))
        else
          myConnectionStatusText.set(it.message ?: "Unknown error")
      }
    }
  }

  /**
   * Always reports false; connection testing here runs through
   * updateConnectionComponentsAvailability instead.
   */
  override fun canCheckConnection(): Boolean = false

}
