/*
 * Builds the Docker target settings form and binds it to the model's values. The form starts with
 * an optional title, an optional language row, a server combo and a build-versus-pull radio group.
 * Below that sit a build block and a pull block, and each one is visible and enabled only while
 * its radio is selected. Field bindings use applyIfEnabled, so only the active block writes back
 * on apply. In settings, a button reruns the new-target wizard on the same model, then resets this
 * form and the parent. Companion helpers wire validation that stays silent until a field has lost
 * focus once.
 */
package com.intellij.docker.remote.run.target.configuration

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.deployment.ui.DockerBuildOptionsField
import com.intellij.docker.deployment.ui.DockerFileAndContextFolderUI
import com.intellij.docker.deployment.ui.DockerRunOptionsField
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.image.DockerSearchImageTextField
import com.intellij.docker.remote.target.utils.addLanguageRow
import com.intellij.docker.ui.components.DockerComboWithAutoDetect
import com.intellij.execution.target.CustomToolLanguageRuntimeType
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.execution.target.TargetEnvironmentWizard
import com.intellij.execution.target.getRuntimeType
import com.intellij.execution.target.getTargetType
import com.intellij.openapi.Disposable
import com.intellij.openapi.observable.util.whenDocumentChanged
import com.intellij.openapi.observable.util.whenFocusLost
import com.intellij.openapi.options.BoundConfigurable
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.validation.DialogValidation
import com.intellij.openapi.ui.validation.DialogValidationRequestor
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.ui.EditorTextComponent
import com.intellij.ui.EditorTextField
import com.intellij.ui.TextAccessor
import com.intellij.ui.components.JBLabel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.MutableProperty
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.RowsRange
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.ui.dsl.builder.toMutableProperty
import com.intellij.ui.dsl.builder.toNullableProperty
import com.intellij.ui.layout.ComponentPredicate
import com.intellij.util.ui.JBUI
import java.awt.Component
import javax.swing.JComponent
import kotlin.reflect.KMutableProperty0
import org.jetbrains.annotations.Nls

/**
 * A visual panel containing fields for Docker configuration
 *
 *
 * [Place.SETTINGS] - to be used in Settings | Targets
 * [Place.WIZARD] - to be used in the New Target wizard
 */
class DockerTargetConfigurable(private val project: Project,
                               private val model: DockerTargetEnvironmentConfiguration,
                               internal var primaryLanguage: LanguageRuntimeType<*>?,
                               private val parentConfigurable: Configurable?,
                               private val displayPlace: Place = Place.SETTINGS,
) : BoundConfigurable(model.displayName, model.getTargetType().helpTopic) {

  /**
   * Read only by addImageTagRow; when false, the pull block's image tag gets a plain text field
   * even though completion was requested.
   */
  private var allowImageCompletion = true
  /**
   * Shared by both blocks; its buildNotPull flag decides which of buildImageConfig or
   * pullImageConfig the user is editing.
   */
  private val values = model.values
  private val cliOptionsValidators = mutableListOf<ComponentValidator>()
  /**
   * A single helper instance, so the build block and the pull block both add their project root
   * row through the same object.
   */
  private val projectPathOnRootRow = ProjectPathOnRootRow(DockerTargetConfigurableProjectPathOnRootRowClosure(model).typed())

  /**
   * A var so callers can change it before createPanel runs; a blank title suppresses the header
   * row entirely.
   */
  @Nls
  internal var sectionTitle: String = DockerBundle.message("DockerTargetConfigurable.section.title")

  /**
   * These lateinit fields are assigned while createPanel builds the panel.
   */
  private lateinit var whole: DialogPanel
  private lateinit var top: RowsRange
  private lateinit var buildBlock: RowsRange
  private lateinit var pullBlock: RowsRange
  private lateinit var dockerFileAndContextFolderUI: DockerFileAndContextFolderUI
  /**
   * Set inside addBuildVersusPullChooser, which runs in the top range before the blocks below read
   * these predicates, so that order must be kept.
   */
  private lateinit var buildSelected: ComponentPredicate
  private lateinit var pullSelected: ComponentPredicate

  override fun createPanel(): DialogPanel {
    whole = panel {
      top = rowsRange {
        addSectionTitle()
        // The language row appears only when there is neither a primary language nor any resolved
        // runtime; choosing a language writes straight into primaryLanguage.
        if (primaryLanguage == null && model.runtimes.resolvedConfigs().isEmpty()) {
          addLanguageRow(MutableProperty({ primaryLanguage }, { primaryLanguage = it }))
        }
        addServerRow()
        addBuildVersusPullChooser()
      }
      // Both blocks are always built, but only one is visible and enabled at a time, so fields
      // bound with applyIfEnabled in the hidden block are not written on apply.
      buildBlock = rowsRange { addBuildBlock() }.visibleAndEnabledIf(buildSelected)
      pullBlock = rowsRange { addPullBlock() }.visibleAndEnabledIf(pullSelected)
      // The rebuild button appears only in Settings and never for a custom-tool runtime.
      if (displayPlace == Place.SETTINGS && primaryLanguage !is CustomToolLanguageRuntimeType) {
        rowsRange {
          row {
            button(DockerBundle.message("DockerTargetConfigurable.button.rebuild.image")) {
              restartWizard()
            }
          }
        }
      }
    }
    // Each collected validator is enabled, run once immediately, and then chained to start on
    // focus loss.
    cliOptionsValidators.forEach {
      it.enableValidation()
      it.revalidate()
      it.andStartOnFocusLost()
    }
    return whole
  }

  override fun disposeUIResources() {
    // Clearing the list means validators tied to discarded components are not re-enabled the next
    // time createPanel runs.
    cliOptionsValidators.clear()
    super.disposeUIResources()
  }

  private fun restartWizard() {
    val type = model.getTargetType() as DockerTargetType
    // Uses the runtime type of the first resolved runtime config, or null when the model has none.
    val runtimeType = model.runtimes.resolvedConfigs().firstOrNull()?.let {
      it.getRuntimeType()
    }
    val wizardSteps = type.createStepsForNewWizard(project, model, runtimeType)
    // The parent is applied before the wizard opens on the same model object.
    parentConfigurable?.apply()
    @Suppress("DialogTitleCapitalization")
    val wizardDisplayName = DockerBundle.message("DockerTargetConfigurable.wizard.title.rebuild.image")
    val wizard = TargetEnvironmentWizard(project, wizardDisplayName, model, wizardSteps)
    wizard.proceedToNextStep()
    // Only a confirmed wizard triggers the resets, which reload into this form and the parent
    // whatever the wizard wrote into the model.
    if (wizard.showAndGet()) {
      this.reset()
      parentConfigurable?.reset()
    }
  }

  private fun Panel.addSectionTitle() {
    if (!sectionTitle.isBlank()) {
      // The title is shown as a bold HTML label.
      this.row(JBLabel(sectionTitle.bold())) {}
    }
  }

  private fun Panel.addServerRow() {
    this.row(DockerBundle.message("DockerTargetConfigurable.server.row.label")) {
      // The listener only fires after the panel exists, so whole is already assigned when it
      // revalidates and repaints on a server change.
      dockerServerComboBox(DockerTargetConfigurableAddServerRowClosure1x1(model).typed()).applyToComponent {
        addChangeListener {
          whole.revalidate()
          whole.repaint()
        }
      }
    }
  }

  private fun Panel.addProjectRootOnTargetRow() {
    projectPathOnRootRow.addProjectRootOnTargetRow(this)
  }

  private fun Panel.addBuildVersusPullChooser() {
    // The group is bound to values.buildNotPull. On reset, the radio whose value matches the flag
    // is selected, and on apply the selected radio's value is stored, with true meaning build and
    // false meaning pull.
    this.buttonsGroup {
      this.row(DockerBundle.message("DockerTargetConfigurable.image.row.label")) {
        buildSelected = radioButton(DockerBundle.message("DockerTargetConfigurable.build.radio.text"), value = true).selected
        pullSelected = radioButton(DockerBundle.message("DockerTargetConfigurable.pull.radio.text"), value = false).selected
      }.bottomGap(BottomGap.SMALL)
    }.bind({ values.buildNotPull }, { values.buildNotPull = it })
  }

  private fun Panel.addBuildBlock() {
    val buildConfig = values.buildImageConfig
    dockerFileAndContextFolderUI = DockerFileAndContextFolderUI(project)
    this.row(DockerBundle.message("DockerTargetConfigurable.dockerfile.row.label")) {
      val sourcePath = dockerFileAndContextFolderUI.sourcePathCombo
      // The Dockerfile combo is preloaded only in build mode; in pull mode it starts empty.
      if (values.buildNotPull) {
        sourcePath.resetUiFrom(buildConfig.dockerFile)
      }
      // toNullableProperty("") makes a null from the component be stored as an empty string.
      cell(sourcePath).align(AlignX.FILL)
        .bind(DockerTargetConfigurableAddBuildBlockClosure1x1, DockerTargetConfigurableAddBuildBlockClosure1x2,
              DockerTargetConfigurableAddBuildBlockClosure1x3(buildConfig).typed<String?>().toNullableProperty("")).applyIfEnabled()
    }
    this.row(DockerBundle.message("DockerTargetConfigurable.context.folder.row.label")) {
      val contextField = dockerFileAndContextFolderUI.contextFolderField
      // The context field is derived from both the Dockerfile and the context folder, so both
      // values are passed in.
      if (values.buildNotPull) contextField.resetUiFrom(buildConfig.dockerFile, buildConfig.contextFolder)
      // On reset, the context UI is rebuilt from the current dockerFile together with the bound
      // value, not from the value alone.
      cell(contextField).align(AlignX.FILL)
        .bind(
          DockerTargetConfigurableAddBuildBlockClosure2x1, { component, value ->
            component.resetUiFrom(buildConfig.dockerFile, value)
          },
          DockerTargetConfigurableAddBuildBlockClosure2x3(buildConfig).typed<String?>().toNullableProperty("")
        ).applyIfEnabled()
    }
    if (displayPlace == Place.SETTINGS && primaryLanguage !is CustomToolLanguageRuntimeType) {
      addProjectRootOnTargetRow()
    }
    collapsibleGroup(DockerBundle.message("DockerTargetConfigurable.optional.row.title")) {
      // Image tags in the build block never get search completion.
      addImageTagRow(withCompletion = false, DockerTargetConfigurableAddBuildBlockClosure3x1(values.buildImageConfig).typed())
      row(DockerBundle.message("DockerTargetConfigurable.build.options.row.label")) {
        val field = DockerBuildOptionsField(project)
        // The text is loaded before binding. Validation reports only while the field is enabled
        // and after it has lost focus once, and the requestor re-checks on focus loss and on later
        // edits.
        cell(field).align(AlignX.FILL)
          .withAppliedTextBinding(DockerTargetConfigurableAddBuildBlockClosure3x2x1(buildConfig).typed())
          .validationRequestor(WHEN_DOCUMENT_CHANGED)
          .validation(DialogValidation { field.createValidationInfo() }
                        .andValidateIfEnabled(field)
                        .andStartOnFocusLost(field))
          .applyIfEnabled()
      }
      row(DockerBundle.message("DockerTargetConfigurable.build.args.row.label")) {
        textField().align(AlignX.FILL).bindText(DockerTargetConfigurableAddBuildBlockClosure3x3x1(buildConfig).typed()).applyIfEnabled()
      }
      if (primaryLanguage !is CustomToolLanguageRuntimeType) {
        addRunOptionsRow()
      }
    }
    row {
      // The checkbox is bound to the build config's automatic-rebuild setting.
      checkBox(DockerBundle.message("DockerTargetConfigurable.rebuild.automatically.checkbox.text"))
        .bindSelected(DockerTargetConfigurableAddBuildBlockClosure4x1(buildConfig).typed())
    }
  }

  private fun Panel.addPullBlock() {
    // The pull block asks for completion, so its tag field uses image search when
    // allowImageCompletion is true.
    addImageTagRow(withCompletion = true, DockerTargetConfigurableAddPullBlockClosure(values.pullImageConfig).typed())
    if (primaryLanguage !is CustomToolLanguageRuntimeType) {
      addRunOptionsRow()
    }
    if (displayPlace == Place.SETTINGS && primaryLanguage !is CustomToolLanguageRuntimeType) {
      addProjectRootOnTargetRow()
    }
  }

  private fun Panel.addImageTagRow(withCompletion: Boolean, prop: KMutableProperty0<String>) {
    this.row(DockerBundle.message("DockerTargetConfigurable.image.tag.row.label")) {
      // For example, the pull block with completion allowed gets the search field, while the build
      // block (withCompletion = false) gets an 18-column text field.
      if (withCompletion && allowImageCompletion) {
        cell(DockerSearchImageTextField(project))
          .applyToComponent { setPreferredWidth(JBUI.scale(200)) }
          .align(AlignX.FILL)
          .withAppliedTextBinding(prop)
      }
      else {
        textField().columns(18).bindText(prop).align(AlignX.FILL)
      }
    }
  }

  /**
   * Shared by both blocks and skipped for custom-tool runtimes; it binds the container config's
   * options with the same delayed validation as the build options field.
   */
  private fun Panel.addRunOptionsRow() = this.row(DockerBundle.message("DockerTargetConfigurable.run.options.row.label")) {
    val field = DockerRunOptionsField(project)
    cell(field).align(AlignX.FILL)
      .withAppliedTextBinding(DockerTargetConfigurableAddRunOptionsRowClosure1x1(values.containerConfig).typed())
      .validationRequestor(WHEN_DOCUMENT_CHANGED)
      .validation(DialogValidation { field.createValidationInfo() }.andValidateIfEnabled(field)
                    .andStartOnFocusLost(field))
      .comment(DockerBundle.message("DockerTargetConfigurable.run.options.comment.text"))
      .applyIfEnabled()
  }

  enum class Place {
    SETTINGS, WIZARD
  }

  companion object {

    // Revalidates on document changes only once the field has lost focus at least once
    private val WHEN_DOCUMENT_CHANGED = DialogValidationRequestor.WithParameter<EditorTextField> { component: EditorTextField ->
      DialogValidationRequestor { parentDisposable: Disposable?, validate: () -> Unit ->
        var isOnceFocusLost = false
        // The first focus loss arms the flag and validates right away.
        component.whenFocusLost(parentDisposable) {
          isOnceFocusLost = true
          validate()
        }
        (component as EditorTextComponent).whenDocumentChanged(parentDisposable) {
          // Before the first focus loss, typing triggers no validation, so a half-typed value
          // shows no error.
          if (isOnceFocusLost) {
            validate()
          }
        }
      }
    }

    private fun <T> Cell<T>.withAppliedTextBinding(prop: KMutableProperty0<String>)
      : Cell<T> where T : JComponent, T : TextAccessor {
      // The component's text is set from the property immediately, so the field shows the value
      // even before the first reset.
      this.component.text = prop.get()
      // TextAccessor's getter and setter serve as the binding, so any component with text access
      // can be bound to a String property.
      return this.bind(TextAccessor::getText, TextAccessor::setText, prop.toMutableProperty())
    }

    /** The lifted property references are raw; this gives them the type of their property. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> KMutableProperty0<*>.typed(): KMutableProperty0<T> = this as KMutableProperty0<T>

    @NlsSafe
    private fun String.bold(): String {
      // HtmlChunk.text escapes the string, so any markup characters in the title are shown
      // literally inside the bold html wrapper.
      val html = HtmlChunk.text(this).bold().wrapWith(HtmlChunk.html())
      @Suppress("IOV_TRANSLATION")
      return html.toString()
    }

    internal fun Row.dockerServerComboBox(prop: KMutableProperty0<RemoteServer<DockerCloudConfiguration>?>)
      : Cell<DockerComboWithAutoDetect> {
      val combo = DockerComboWithAutoDetect()
      // The combo is preselected by the current server's name, or with null when no server is set.
      val server = prop.get()
      combo.selectServerInCombo(server?.name)
      return this.cell(combo)
        .applyToComponent { textFieldPreferredWidth = 31; }
        .focused()
        .bind(DockerComboWithAutoDetect::getSelectedServer,
              { comp, typedComp -> comp.selectServerInCombo(typedComp?.name) },
              prop.toMutableProperty())
    }

    private fun RowsRange.visibleAndEnabledIf(predicate: ComponentPredicate): RowsRange {
      // Visibility and enablement follow the same predicate, which ties the applyIfEnabled
      // bindings to what the user sees.
      visibleIf(predicate)
      enabledIf(predicate)
      return this
    }

    private fun DialogValidation.andValidateIfEnabled(component: Component): DialogValidation = DialogValidation {
      // A disabled component reports no error, so a hidden block cannot block the dialog.
      if (component.isEnabled) validate() else null
    }

    // Reports nothing until the component has lost focus at least once
    private fun DialogValidation.andStartOnFocusLost(component: Component): DialogValidation {
      // Each call gets its own flag; the focus listener flips it and validates once.
      var isOnceFocusLost = false
      component.whenFocusLost(null) {
        isOnceFocusLost = true
        validate()
      }
      // The returned validation yields null until that focus loss has happened, then delegates on
      // every call.
      return DialogValidation { if (isOnceFocusLost) validate() else null }
    }
  }
}
