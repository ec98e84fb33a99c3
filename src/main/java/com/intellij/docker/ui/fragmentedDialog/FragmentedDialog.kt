/*
 * Builds a modal dialog from options supplied by a subclass, stacks their components top to
 * bottom, and writes each option's value into one shared settings object. The inner dialog creates
 * the options once, registers them for disposal, and then lets `DialogWrapper.init()` build the
 * center panel, where each component is added, its watcher installed and all options applied once.
 * Any user activity reported by an option re-applies every option and refreshes the preview. A
 * "Modify options" popup toggles removable options, including those nested in groups. OK closes
 * the dialog only when every option is valid after a final apply.
 */
package com.intellij.docker.ui.fragmentedDialog

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogCommandlineBuilder
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import java.awt.event.KeyEvent
import javax.swing.AbstractButton
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JPanel
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls

/**
 * A dialog built from options ("fragments"): fixed ones always shown, removable ones shown or
 * hidden through the "Modify options" list. Each option applies its component to the settings
 * object; [showAndGet] hands that object back once the dialog is confirmed with all options valid.
 */
sealed class FragmentedDialog<S>(
  private val project: Project?,
  @Nls private val title: String,
  protected val settings: S,
  @Nls private val popupTitle: String?,
  @NonNls private val helpId: String?,
  @Nls private val okButtonText: String?,
  @Nls private val popupSubtitle: String? = null,
  @Nls private val cancelButtonText: String? = null,
) {
  /**
   * The panel that holds the options; it exists before the dialog is shown, so it can parent
   * messages from the options' components.
   */
  val mainPanel: JComponent = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }

  /**
   * Options call this when the user edits them. The dialog then re-applies all options, and clears
   * its error text only when `shouldHideErrorMessage` is true.
   */
  fun interface UserActivityListener {
    fun notifyAboutActivity(shouldHideErrorMessage: Boolean)
  }

  /**
   * Called while `MyDialog`'s fields are initialised, so each `showAndGet` gets fresh options
   * bound to the same `settings` object. The listener passed in is the one that re-applies the
   * options.
   */
  protected abstract fun buildOptions(listener: UserActivityListener): List<FragmentedDialogOption<*, S>>

  /**
   * Shown under the options and refreshed on every change; none by default.
   */
  protected open fun preview(settings: S): String? = null

  /**
   * Shows the dialog; returns the settings with every option applied, or null when cancelled.
   */
  fun showAndGet(): S? = if (MyDialog().showAndGet()) settings else null

  /**
   * Field order matters: `myOptions` is built before the init block runs, so the options can be
   * registered with the dialog's disposable before `init()` asks for the center panel.
   */
  private inner class MyDialog : DialogWrapper(project, true) {
    private val myPreview = JBLabel().apply { foreground = UIUtil.getContextHelpForeground() }

    /**
     * Every reported activity applies all options, so `settings` and the preview follow the UI
     * continuously, not only at OK.
     */
    private val myOptions = buildOptions { shouldHideErrorMessage ->
      applyOptions()
      if (shouldHideErrorMessage) setErrorText(null)
    }

    init {
      setTitle(this@FragmentedDialog.title)
      okButtonText?.let { setOKButtonText(it) }
      cancelButtonText?.let { setCancelButtonText(it) }
      // Each option becomes a child of the dialog's disposable, so closing the dialog disposes it,
      // which uninstalls its watcher.
      myOptions.forEach { Disposer.register(disposable, it) }
      // `DialogWrapper.init()` calls `createCenterPanel`, so the title, button texts and options
      // must already be set up here.
      init()
    }

    /**
     * Applies the options in list order to the shared `settings`. The preview is then computed
     * from the updated object, and a null preview leaves the label empty.
     */
    private fun applyOptions() {
      myOptions.forEach { it.performApply() }
      myPreview.text = preview(settings)
    }

    override fun createCenterPanel(): JComponent {
      val panel = mainPanel
      // `mainPanel` belongs to the outer object, so a second `showAndGet` on the same instance
      // would otherwise keep the components from the earlier dialog.
      panel.removeAll()
      for (option in myOptions) {
        // Visibility is refreshed before the component is added, so hidden removable options start
        // hidden. The watcher is installed only after the component is in the panel.
        option.refreshVisibility()
        option.component.alignmentX = JComponent.LEFT_ALIGNMENT
        panel.add(option.component)
        option.installWatcher()
      }
      // The link appears only when at least one option, directly or inside a group at any depth,
      // is removable.
      if (myOptions.any { it.isRemovable }) {
        val link = ActionLink(DockerBundle.message("FragmentedDialog.modify.options")) { e ->
          showOptionsPopup(e.source as JComponent)
        }.withMnemonic(KeyEvent.VK_M)
        link.alignmentX = JComponent.LEFT_ALIGNMENT
        panel.add(link)
      }
      myPreview.alignmentX = JComponent.LEFT_ALIGNMENT
      panel.add(myPreview)
      panel.border = JBUI.Borders.empty(4)
      // Applies once so that `settings` and the preview reflect the initial component values
      // before the user does anything.
      applyOptions()
      return panel
    }

    private fun showOptionsPopup(owner: JComponent) {
      // Gathers removable options through nested groups and drops those that cannot be selected at
      // the moment.
      val removable = myOptions.flatMap { removableOptions(it) }.filter { it.isCanBeSelected() }
      // The subtitle follows the title in the popup's caption.
      val caption = listOfNotNull(popupTitle, popupSubtitle).joinToString(" - ").ifEmpty { null }
      // With popupTitle "Add" and no subtitle, the caption is "Add"; with both, it is "Add -
      // subtitle". With neither, the joined string is empty and becomes null.
      val step = object : BaseListPopupStep<FragmentedDialogRemovableOption<*, S>>(caption, removable) {
        // A selected option named "Labels" with hint "--label" reads as a check mark, then "Labels
        // --label". An unselected option without a hint shows just its name.
        override fun getTextFor(value: FragmentedDialogRemovableOption<*, S>): String =
          (if (value.isSelected()) "\u2713 " else "") + value.name + (value.popupHint?.let { " $it" } ?: "")

        // Choosing an entry flips its selection and closes the popup; `FINAL_CHOICE` means no
        // nested step follows.
        override fun onChosen(selectedValue: FragmentedDialogRemovableOption<*, S>, finalChoice: Boolean): PopupStep<*>? {
          selectedValue.toggle(!selectedValue.isSelected())
          return FINAL_CHOICE
        }
      }
      JBPopupFactory.getInstance().createListPopup(step).showUnderneathOf(owner)
    }

    /**
     * Flattens groups depth-first, in option order; any option that is neither removable nor a
     * group contributes nothing.
     */
    private fun removableOptions(option: FragmentedDialogOption<*, S>): List<FragmentedDialogRemovableOption<*, S>> = when (option) {
      is FragmentedDialogRemovableOption<*, S> -> listOf(option)
      is FragmentedDialogOptionsGroup<S> -> option.options.flatMap { removableOptions(it) }
      else -> emptyList()
    }

    override fun getHelpId(): String? = helpId

    /**
     * Focus goes to the first option whose component is visible, using its focusable component,
     * which may be a child of that component. The result is null when none is visible.
     */
    override fun getPreferredFocusedComponent(): JComponent? = myOptions.firstOrNull { it.component.isVisible }?.focusableComponent

    /**
     * Applies again so validation sees the latest input. `all` stops at the first invalid option,
     * so later options are not checked, and the dialog stays open.
     */
    override fun doOKAction() {
      applyOptions()
      if (myOptions.all { it.isValid() }) super.doOKAction()
    }
  }

  /**
   * Options laid out as rows by a [FragmentedDialogBuilder].
   */
  class Default<S>(
    project: Project? = null,
    @Nls title: String,
    initialSettings: S,
    @Nls sectionTitle: String? = null,
    @NonNls helpId: String? = null,
    @Nls okButton: String? = null,
    private val rowsProvider: FragmentedDialogBuilder<S>.() -> Unit,
  ) : FragmentedDialog<S>(project, title, initialSettings, sectionTitle, helpId, okButton) {
    /**
     * The listener is set on the builder before `rowsProvider` runs, and the builder's wrapper
     * forwards to it from every option the rows create.
     */
    override fun buildOptions(listener: UserActivityListener): List<FragmentedDialogOption<*, S>> =
      FragmentedDialogBuilder(settings).setUserActivityListener(listener).apply(rowsProvider).build()
  }

  /**
   * A single command line: the [commandline] text followed by its options, e.g. "docker volume
   * create --name [name]"; [commandPreview] shows the full command for the current settings.
   */
  class Commandline<S>(
    project: Project? = null,
    @Nls title: String,
    @Nls commandline: String,
    data: S,
    private val commandPreview: ((S) -> String)? = null,
    @Nls okButtonText: String? = null,
    @Nls popupTitle: String? = null,
    @Nls popupSubtitle: String? = null,
    @Nls cancelButtonText: String? = null,
    @NonNls help: String? = null,
    private val builder: FragmentedDialogCommandlineBuilder<S>.() -> Unit,
  ) : FragmentedDialog<S>(project, title, data, popupTitle, help, okButtonText, popupSubtitle, cancelButtonText) {
    private val myCommandline = commandline

    /**
     * The whole command line comes back as a single option built from the builder.
     */
    override fun buildOptions(listener: UserActivityListener): List<FragmentedDialogOption<*, S>> =
      listOf(FragmentedDialogCommandlineBuilder(settings, myCommandline, listener).apply(builder).build())

    /**
     * Without a `commandPreview` function, the preview label stays empty.
     */
    override fun preview(settings: S): String? = commandPreview?.invoke(settings)
  }

  /**
   * The same dialogs under the other parameter names that callers use.
   */
  companion object {
    /**
     * Maps `popupTitle` to the constructor's `sectionTitle`, so callers can use either name.
     */
    @JvmName("defaultWithPopupTitle")
    fun <S> Default(
      project: Project? = null,
      @Nls title: String,
      initialSettings: S,
      @Nls popupTitle: String?,
      @NonNls helpId: String? = null,
      @Nls okButton: String? = null,
      rowsProvider: FragmentedDialogBuilder<S>.() -> Unit,
    ): Default<S> = Default(project, title, initialSettings, sectionTitle = popupTitle, helpId = helpId, okButton = okButton,
                           rowsProvider = rowsProvider)

    /**
     * Passes `docURL` as the help id. The OK and cancel texts keep the dialog defaults.
     */
    @JvmName("commandlineWithUiValue")
    fun <S> Commandline(
      project: Project? = null,
      @Nls title: String,
      @Nls command: String,
      uiValue: S,
      commandPreview: ((S) -> String)? = null,
      @Nls popupTitle: String? = null,
      @Nls popupSubtitle: String? = null,
      @NonNls docURL: String? = null,
      fragmentBuilders: FragmentedDialogCommandlineBuilder<S>.() -> Unit,
    ): Commandline<S> = Commandline(project, title, command, uiValue, commandPreview, popupTitle = popupTitle, popupSubtitle = popupSubtitle,
                                    help = docURL, builder = fragmentBuilders)

    /**
     * `helpTopic` has no default, so a call must supply it to pick this overload.
     */
    @JvmName("commandlineWithHelpTopic")
    fun <S> Commandline(
      project: Project? = null,
      @Nls title: String,
      @Nls commandline: String,
      data: S,
      @Nls okButtonText: String? = null,
      @NonNls helpTopic: String?,
      commandLineBuilder: FragmentedDialogCommandlineBuilder<S>.() -> Unit,
    ): Commandline<S> = Commandline(project, title, commandline, data, okButtonText = okButtonText, help = helpTopic, builder = commandLineBuilder)

    /**
     * This overload and the next erase to the same JVM signature, differing only in the
     * nullability of the OK text. The distinct JvmNames keep them apart.
     */
    @JvmName("commandlineWithConfigure")
    fun <S> Commandline(
      project: Project? = null,
      @Nls title: String,
      @Nls commandline: String,
      data: S,
      @Nls okButtonText: String? = null,
      configure: FragmentedDialogCommandlineBuilder<S>.() -> Unit,
    ): Commandline<S> = Commandline(project, title, commandline, data, okButtonText = okButtonText, builder = configure)

    /**
     * The OK text here is required and non-null.
     */
    @JvmName("commandlineWithOkText")
    fun <S> Commandline(
      project: Project? = null,
      @Nls title: String,
      @Nls commandline: String,
      data: S,
      @Nls okText: String,
      commandGetter: FragmentedDialogCommandlineBuilder<S>.() -> Unit,
    ): Commandline<S> = Commandline(project, title, commandline, data, okButtonText = okText, builder = commandGetter)
  }
}

/**
 * A group counts as removable when any member is removable, checked recursively through nested
 * groups.
 */
private val FragmentedDialogOption<*, *>.isRemovable: Boolean
  get() = when (this) {
    is FragmentedDialogRemovableOption<*, *> -> true
    is FragmentedDialogOptionsGroup -> options.any { it.isRemovable }
    else -> false
  }

/**
 * Sets the mnemonic and returns the same button, so it can be chained after construction.
 */
private fun <B : AbstractButton> B.withMnemonic(keyEvent: Int): B = apply { mnemonic = keyEvent }
