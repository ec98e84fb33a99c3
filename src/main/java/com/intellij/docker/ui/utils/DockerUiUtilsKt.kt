/*
 * Collects standalone extension helpers for the Docker plugin's Swing and Kotlin UI DSL code. They
 * cover icons for image-search results, swapping panel content, a progress indicator that writes
 * to a terminal pipe, notifications and Services-view selection. Others keep list models in sync,
 * align labels in settings editors, bind text fields to properties and show a server-picker
 * dialog. The functions keep no shared state, and many return their receiver through apply so
 * calls chain on a component or Cell; the ones marked RequiresEdt must run on the event dispatch
 * thread.
 */
@file:JvmName("DockerUiUtilsKt")

package com.intellij.docker.ui.utils

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.DockerIcons
import com.intellij.docker.agent.image.search.DockerSearch
import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.agent.progress.ttyClearPreviousLine
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.deployment.ui.DockerCliOptionsField
import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.docker.view.DockerMainServiceViewContributor
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.execution.services.ServiceViewManager
import com.intellij.icons.AllIcons
import com.intellij.ide.util.PsiNavigationSupport
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.observable.util.addDocumentListener
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.util.AbstractProgressIndicatorBase
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.openapi.util.text.NaturalComparator
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiElement
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.deployment.DeploymentSource
import com.intellij.remoteServer.impl.runtime.log.CloudTerminalProvider
import com.intellij.remoteServer.impl.runtime.log.TerminalHandlerBase
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.JBColor
import com.intellij.ui.PanelWithAnchor
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.SortedListModel
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.UserActivityWatcher
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBPasswordField
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.SegmentedButton
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.layout.ComponentPredicate
import com.intellij.ui.scale.JBUIScale
import com.intellij.ui.table.TableView
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.ListTableModel
import com.intellij.util.ui.StatusText
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Component
import java.awt.Dimension
import java.awt.Insets
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.util.Comparator
import java.util.function.Supplier

import javax.swing.AbstractButton
import javax.swing.DefaultComboBoxModel
import javax.swing.DefaultListModel
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JSeparator
import javax.swing.JTextField
import javax.swing.ListModel
import javax.swing.SwingConstants
import javax.swing.event.DocumentEvent
import javax.swing.text.JTextComponent

import kotlin.reflect.KMutableProperty0

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch

import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nls

/**
 * Maps each search result kind to an icon: images and namespaces share the single-image icon, and
 * tags get the generic tag node icon. The when is an exhaustive expression, so a new Kind fails to
 * compile until it is handled here.
 */
val DockerSearch.LookupElement.icon: Icon
  get() = when (kind) {
    DockerSearch.LookupElement.Kind.IMAGE -> DockerIcons.SingleImage
    DockerSearch.LookupElement.Kind.NAMESPACE -> DockerIcons.SingleImage
    DockerSearch.LookupElement.Kind.TAG -> AllIcons.Nodes.Tag
  }

fun SimpleColoredComponent.appendSpace() {
  append(" ")
}


@ApiStatus.Internal
@RequiresEdt
fun BorderLayoutPanel.setContent(content: JComponent) {
  // Clearing every child first means the panel only ever holds the one given content. Revalidate
  // and then repaint make Swing lay out and redraw the replaced tree, so the old component does
  // not linger on screen.
  removeAll()
  addToCenter(content)
  revalidate()
  repaint()
}


/**
 * Adapts the tty pipe to the IntelliJ progress API. setText prints the main step as an info line
 * and remembers it. Each setText2 then rewrites the terminal's last line as that remembered title
 * in blue followed by the detail. Fraction, cancellation and the rest of the indicator state come
 * unchanged from AbstractProgressIndicatorBase.
 */
@ApiStatus.Internal
fun DockerTerminalPipe.WithTty.asProgressIndicator(): ProgressIndicator {
  val pipe = this
  // Strips anything between angle brackets so the terminal shows plain text; e.g. "<b>Pulling</b>
  // image" becomes "Pulling image".
  val tagRegex = "<[^>]*>".toRegex()
  // Last main text, shared by both overrides; null means setText2 has no title to repeat.
  var title: String? = null
  return object : AbstractProgressIndicatorBase() {

    override fun setText(text: String?) {
      if (text != null) {
        // The text is trimmed, tag-free and ends in an ellipsis: " Building " becomes "Building…".
        val t = asNlsSafe(text.trim().replace(tagRegex, "").appendEllipsis())
        pipe.printInfo(t)
        title = t
      }
      else {
        title = null
      }
    }

    override fun setText2(text: String?) {
      if (text != null) {
        if (title != null) {
          // With a title, the previous line is cleared and the title is reprinted in blue plus a
          // space, and the println below then adds the detail after it.
          pipe.asTtySink().ttyClearPreviousLine()
          pipe.asTtySink().coloredTtyPrint("$title ", TtySink.Colors.BLUE)
        }
        else {
          // Without a title, only the current line is cleared before the detail is printed.
          pipe.asTtySink().ttyClearLine()
        }
        // The detail gets the same trimming and tag stripping but no ellipsis.
        pipe.println(asNlsSafe(text.trim().replace(tagRegex, "")))
      }
    }
  }
}

/**
 * Text already ending in three dots or the single U+2026 character stays as it is, so the mark is
 * never doubled. Anything else gets U+2026 appended, e.g. "Loading" becomes "Loading…".
 */
private fun String.appendEllipsis(): String =
  if (endsWith("...") || endsWith("\u2026")) this
  else "$this${Char(0x2026)}"

/**
 * Turns a segmented button's selection into a ComponentPredicate. invoke tests the current
 * selectedItem, which may be null, and each registered listener is re-run with the predicate's
 * result whenever an item is selected.
 */
fun <T> SegmentedButton<T>.selectedValueMatches(predicate: (T?) -> Boolean): ComponentPredicate =
  object : ComponentPredicate() {
    override fun invoke() = predicate(selectedItem)

    override fun addListener(listener: (Boolean) -> Unit) {
      whenItemSelected { listener(predicate(it)) }
    }
  }

/**
 * Opens a terminal fed by the pipe's output that writes typed input back into the pipe. With no
 * project the application's default project is used, so the call also works outside an open
 * project.
 */
fun DockerTerminalPipe.createTerminal(title: String = "", project: Project? = null): TerminalHandlerBase {
  return CloudTerminalProvider.getInstance().createTerminal(
    title,
    project ?: ProjectManager.getInstance().defaultProject,
    terminalOutput,
    terminalInput
  )
}

/**
 * Sets the label font to bold h3 and returns the same Cell for chaining.
 */
fun Cell<JLabel>.withH3Font(): Cell<JLabel> {
  return applyToComponent {
    font = JBFont.h3().asBold()
  }
}

/**
 * Singleton deployment source types build the full presentable deployment name. Any other source
 * type falls back to the container-name piece computed from the configuration alone.
 */
fun DeploymentSource.getDeploymentName(configuration: DockerDeploymentConfiguration): String {
  return when (val deploymentSourceType = this.type) {
    is DockerSingletonDeploymentSourceType -> deploymentSourceType.getPresentableDeploymentName(configuration, null)
    else -> DockerSingletonDeploymentSourceType.getPresentableContainerNamePiece(configuration, null)
  }
}

/**
 * Calls onEvent after the user edits anything inside this component, coalescing bursts of
 * activity. Each activity emits the component's modality state into a one-slot flow, and a
 * coroutine in scope consumes that flow.
 */
@RequiresEdt
fun Component.installActivityListener(
  disposable: CheckedDisposable,
  scope: CoroutineScope,
  onEvent: suspend () -> Unit,
) {
  // A replay of one with DROP_OLDEST makes tryEmit never suspend or fail, and only the latest
  // event is kept while the collector is busy.
  val eventsFlow = MutableSharedFlow<ModalityState>(1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
  UserActivityWatcher().also {
    it.register(this)
    // Registering with disposable removes the listener when it is disposed, so no events are
    // emitted afterwards.
    it.addUserActivityListener({
                                 val state = ModalityState.stateForComponent(this)
                                 eventsFlow.tryEmit(state)
                               }, disposable)
  }
  // Collection stops via the takeWhile predicate built from the disposable. debounce waits for 200
  // ms without new events, and collectLatest cancels a still-running handler built from onEvent
  // when a newer event arrives.
  scope.launch {
    eventsFlow
      .takeWhile(DockerUiUtilsInstallActivityListenerClosure2x1(disposable))
      .debounce(200)
      .collectLatest(DockerUiUtilsInstallActivityListenerClosure2x2(onEvent))
  }
}

/**
 * Shows the throwable's message as an error notification in the Docker group.
 */
@RequiresEdt
@ApiStatus.Internal
fun dockerErrorNotification(error: Throwable, project: Project? = null) {
  dockerNotification(error.message!!, NotificationType.ERROR, project)
}

/**
 * Looks up the action event's Services-view target as type T.
 */
inline fun <reified T> AnActionEvent.getSelectedItem(): T? {
  return ServiceViewActionUtils.getTarget(this, T::class.java)
}

/**
 * The safe cast turns a target that is not a T into null instead of throwing.
 */
inline fun <reified T : DockerRuntime> AnActionEvent.getRuntime(): T? {
  return getSelectedItem<T?>() as? T
}

/**
 * Selects this runtime's node in the Services view under the main Docker contributor, activating
 * the view and focusing the node.
 */
fun DockerRuntime.select() {
  ServiceViewManager.getInstance(project).select(serviceViewContributor.asService(), DockerMainServiceViewContributor::class.java, true,
                                                 true)
}

/**
 * Expands this runtime's node under the main Docker contributor without selecting it.
 */
fun DockerRuntime.expand() {
  ServiceViewManager.getInstance(project)
    .expand(serviceViewContributor.asService(), DockerMainServiceViewContributor::class.java)
}

/**
 * Collects every selected target as a DockerRuntime and keeps only those of subtype T. A mixed
 * selection therefore yields just the matching runtimes, possibly an empty list.
 */
inline fun <reified T : DockerRuntime> AnActionEvent.getRuntimes(): List<T> {
  return ServiceViewActionUtils.getTargets(this, DockerRuntime::class.java).mapNotNull { it as? T }
}

/**
 * Every notification goes to the Docker group with the plugin's presentable name as its title. A
 * null project gives a notification that is not tied to any project window.
 */
@RequiresEdt
fun dockerNotification(content: String, type: NotificationType = NotificationType.INFORMATION, project: Project? = null) {
  NotificationGroupManager.getInstance().getNotificationGroup("Docker")
    .createNotification(DockerBundle.message("DockerCloudType.presentable.name"), content, type)
    .notify(project)
}

/**
 * Makes the text read-only while it stays selectable, and returns the component for chaining.
 */
fun JTextComponent.uneditable(): JTextComponent = apply {
  isEditable = false
}

fun TextFieldWithBrowseButton.uneditable(): TextFieldWithBrowseButton = apply {
  isEditable = false
}

/**
 * Moves the label to the left of its component and returns the same instance.
 */
fun <C : JComponent, LC : LabeledComponent<C>> LC.labelToWest(): LC = apply {
  labelLocation = BorderLayout.WEST
}

fun <C : JComponent> C.wrapToLabeledComponent(@Nls label: String): LabeledComponent<C> =
  LabeledComponent.create(this, label).labelToWest()

/**
 * Shows the balloon at the popup point the platform picks for the editor, below that point by
 * default.
 */
fun Balloon.show(editor: Editor, position: Balloon.Position = Balloon.Position.below) {
  show(JBPopupFactory.getInstance().guessBestPopupLocation(editor), position)
}

fun <C : JComponent> C.withTreeBackground(): C {
  return withBackground(UIUtil.getTreeBackground())
}

/**
 * Orders runtimes with natural string comparison on the key taken by
 * DockerUiUtilsWithNaturalSortingClosure, so embedded numbers compare by value, e.g. "web2" before
 * "web10".
 */
fun <R : DockerRuntime> Sequence<R>.withNaturalSorting(): Sequence<R> =
  sortedWith(Comparator.comparing(DockerUiUtilsWithNaturalSortingClosure, NaturalComparator.INSTANCE))

/**
 * Applies the same natural ordering to any Iterable and returns a new List, leaving the receiver
 * unchanged.
 */
fun <R : DockerRuntime> Iterable<R>.withNaturalSorting(): List<R> =
  sortedWith(Comparator.comparing(DockerUiUtilsWithNaturalSortingClosure2, NaturalComparator.INSTANCE))

/**
 * Wraps a Swing-style callback as an IDE action. When triggered, the callback gets a fresh
 * ActionEvent whose source is the action and whose command is null, not the AnActionEvent.
 */
fun ((ActionEvent) -> Unit).toAnAction(name: String, icon: Icon? = null): AnAction {
  return object : AnAction(Supplier { name }, icon) {
    override fun actionPerformed(e: AnActionEvent) {
      this@toAnAction.invoke(ActionEvent(this, ActionEvent.ACTION_PERFORMED, null))
    }
  }
}

/**
 * Builds a UI DSL panel and makes it transparent so the parent's background shows through.
 */
fun nonOpaquePanel(init: Panel.() -> Unit): DialogPanel = panel(init).apply { isOpaque = false }

fun <E> DefaultListModel<E>.removeIf(predicate: (E) -> Boolean) {
  // Collect the matches first so that removing does not shift the elements still being enumerated
  val iter = elements()
  val matching = ArrayList<E>()
  while (iter.hasMoreElements()) {
    val element = iter.nextElement()
    if (predicate(element)) matching.add(element)
  }
  // removeElement drops one first-equal occurrence per call, so each collected match, duplicates
  // included, removes exactly one element.
  matching.forEach { removeElement(it) }
}

/**
 * Same as the lambda variant, but the Runnable never sees any event.
 */
fun Runnable.toAnAction(name: String, icon: Icon? = null): AnAction {
  return object : AnAction(Supplier { name }, icon) {
    override fun actionPerformed(e: AnActionEvent) {
      this@toAnAction.run()
    }
  }
}


/**
 * Elements that are already Navigatable are returned as they are. Others get a navigatable
 * pointing to their text offset in the containing file.
 */
fun PsiElement.toNavigatable(): Navigatable =
  if (this is Navigatable)
    this
  else {
    val file = containingFile.virtualFile
    PsiNavigationSupport.getInstance().createNavigatable(project, file, textOffset)
  }

/**
 * The component's current pixel width, which is zero until Swing has laid it out.
 */
val <T: JComponent> Cell<T>.width get() = component.width

val <T : JComponent> Cell<T>.isVisible: Boolean
  get() = component.isVisible


/**
 * Makes the model hold exactly the given set while leaving items present on both sides untouched.
 * It first removes model items missing from elements, then adds elements missing from the
 * snapshot. E.g. model [a, b] and elements {b, c}: a is removed, c is added and b stays.
 */
fun <T, M : ListModel<T>> M.refreshIfNeeded(
  elements: Set<T>,
  addElement: (T) -> Unit,
  removeElement: (T) -> Unit,
  modelToSet: (M) -> Set<T>
) {
  // The snapshot is a separate set taken before any change, so neither loop is affected by the
  // mutations the other makes.
  val modelSet = modelToSet(this)
  modelSet.forEach {
    if (it !in elements) {
      removeElement(it)
    }
  }
  elements.forEach {
    if (it !in modelSet) {
      addElement(it)
    }
  }
}

/**
 * Sorted variant: add places each new item by the model's comparator, so the refreshed list stays
 * sorted.
 */
fun <T> SortedListModel<T>.refreshIfNeeded(elements: Set<T>) {
  refreshIfNeeded(
    elements,
    addElement = ::add,
    removeElement = ::remove,
    modelToSet = { it.items.toSet() }
  )
}

/**
 * toArray is the only view of the contents used here, and it returns Object[], hence the cast of
 * each entry back to T.
 */
fun <T> DefaultListModel<T>.refreshIfNeeded(elements: Set<T>) {
  refreshIfNeeded(
    elements, addElement = ::addElement, removeElement = ::removeElement,
    modelToSet = { it.toArray().map { e -> e as T }.toSet() }
  )
}

/**
 * Runs body under a modal progress dialog and blocks until it finishes, passing back its result or
 * rethrowing its exception. cancelable lets the user cancel the indicator.
 */
fun <T, E : Exception> runWithProgressSynchronously(
  @Nls message: String,
  cancelable: Boolean = true,
  project: Project? = null,
  body: () -> T,
): T {
  return ProgressManager.getInstance().runProcessWithProgressSynchronously(ThrowableComputable { body() }, message, cancelable, project)
}

fun <C : JComponent> C.wrapToLabeledComponentWithSuffix(@Nls prefix: String, @Nls suffix: String): LabeledComponentWithSuffix<C> =
  LabeledComponentWithSuffix<C>(this, prefix, suffix)

/**
 * Installs a ComponentValidator that draws its error outline with the browse-button provider. The
 * validator is tied to the field's own disposal through the Disposable cast.
 */
fun Cell<TextFieldWithBrowseButton>.withValidator(): Cell<TextFieldWithBrowseButton> = apply {
  ComponentValidator(component as Disposable).withOutlineProvider(ComponentValidator.CWBB_PROVIDER).installOn(component)
}

/**
 * Builds the action through DockerUiUtilsAddExtraActionClosure, registers it on the toolbar and
 * returns it so the caller can keep a reference.
 */
fun ToolbarDecorator.addExtraAction(
  @NlsContexts.Button text: String? = null,
  @NlsContexts.Tooltip description: String? = null,
  icon: Icon? = null,
  action: (AnActionEvent) -> Unit,
): DumbAwareAction = DockerUiUtilsAddExtraActionClosure(text, description, icon, action).also {
  addExtraAction(it)
}

fun ToolbarDecorator.addSeparator() {
  // The toolbar shows this action as a vertical JSeparator, 20 px high scaled for HiDPI, at its
  // computed preferred width. Invoking the action itself throws.
  addExtraAction(object : DumbAwareAction(), CustomComponentAction {
    override fun actionPerformed(e: AnActionEvent) {
      throw UnsupportedOperationException()
    }

    override fun createCustomComponent(presentation: Presentation, place: String): JSeparator =
      JSeparator(SwingConstants.VERTICAL).apply { preferredSize = Dimension(preferredSize.width, JBUIScale.scale(20)) }
  })
}

/**
 * Turns off all four built-in buttons: add, remove, move down and move up.
 */
fun ToolbarDecorator.disableDefaultActions(): ToolbarDecorator = disableAddAction().disableRemoveAction().disableDownAction()
  .disableUpAction()

/**
 * Cuts the string to at most endIndex characters and appends three dots only if something was cut.
 * E.g. "container" with 4 gives "cont...", and with 20 it is unchanged. A negative endIndex fails
 * with IllegalArgumentException.
 */
fun String.shortenizeIfNeeded(endIndex: Int): String {
  require(endIndex >= 0) { "endIndex is negative: $endIndex" }
  return substring(0, minOf(endIndex, this.length)) + if (this.length > endIndex) "..." else ""
}

/**
 * Runs func only when the component's own visible flag is set, otherwise returns null; visibility
 * of parents is not checked.
 */
fun <Comp : JComponent, T> Comp.ifVisibleOrNull(func: Comp.() -> T): T? =
  if (isVisible) func() else null

/**
 * A hidden option field clears its value from the model instead of applying it, so a value entered
 * before the field was hidden is not saved.
 */
fun LabeledComponent<out DockerCliOptionsField>.applyValueOrClearIfHidden(model: DockerDeploymentConfiguration) {
  if (isVisible)
    component.applyValueTo(model)
  else
    component.clearValue(model)
}

/**
 * Keeps labeled rows aligned. After each settings change, the visible label with the longest text
 * becomes the anchor for every row that is a PanelWithAnchor.
 */
fun SettingsEditor<*>.withDynamicAnchorRecompute(): SettingsEditor<*> = apply {

  // Only direct children that are labeled components are considered, and the list is taken once,
  // so rows added later or nested deeper are not aligned.
  val components = component.components.filter {
    it is LabeledComponent<*> || it is LabeledComponentWithSuffix<*>
  }

  addSettingsEditorListener {
    // Text length rather than pixel width decides the anchor. With no visible labels the result is
    // null and no row changes.
    fun findAnchor(): JBLabel? =
      components
        .filter { it.isVisible }
        .mapNotNull {
          when (it) {
            is LabeledComponent<*> -> it.label
            is LabeledComponentWithSuffix<*> -> it.label
            else -> null
          }
        }.maxByOrNull { it.text.length }

    findAnchor()?.let { anchor ->
      for (labeledComponent in components) {
        labeledComponent.apply {
          if (labeledComponent is PanelWithAnchor) {
            labeledComponent.anchor = anchor
            (labeledComponent.anchor as JBLabel).setAnchor(anchor)
            // Revalidate and repaint apply the new anchor width at once.
            labeledComponent.revalidate()
            labeledComponent.repaint()
          }
        }
      }
    }
  }

}

/**
 * Replaces all status text with one clickable fragment, styled as a link by default.
 */
fun StatusText.setText(
  @NlsContexts.StatusText text: String,
  attrs: SimpleTextAttributes = SimpleTextAttributes.LINK_ATTRIBUTES,
  listener: ActionListener,
) {
  clear().appendText(text, attrs, listener)
}

/**
 * These identity functions only carry the NlsSafe annotation, marking a string as not needing
 * localization.
 */
@NlsSafe
fun String.nlsSafe() = this

@JvmName("asNlsSafe")
@NlsSafe
fun asNlsSafe(text: String): String = text

@JvmName("asNlsSafeExt")
@NlsSafe
fun String.asNlsSafe(): String = this


/**
 * Columns are declared in a builder block and wrapped in a ListTableModel, which starts with no
 * rows, inside a TableView.
 */
fun <T> createTableView(columns: ColumnBuilder<T>.() -> Unit): TableView<T> =
  ColumnBuilder<T>()
    .apply(columns)
    .build()
    .let { ListTableModel(*it) }
    .let { TableView(it) }

fun <C : JComponent> C.nonOpaque(): C = apply { isOpaque = false }

fun <C : JComponent> C.withoutBorder(): C = apply { border = JBUI.Borders.empty() }

/**
 * Selects the first matching item, or clears the selection with null when nothing matches.
 */
fun <T> CollectionComboBoxModel<T>.selectBy(predicate: (T) -> Boolean) {
  selectedItem = toList().firstOrNull(predicate)
}

/**
 * Attaches a single-file chooser filtered by name prefix; e.g. prefix "Dockerfile" also accepts
 * "Dockerfile.dev". At least one prefix is required, otherwise check throws IllegalStateException.
 */
fun Cell<TextFieldWithBrowseButton>.withFileDescriptor(
  @Nls title: String,
  vararg filePrefixes: String,
): Cell<TextFieldWithBrowseButton> {
  check(filePrefixes.isNotEmpty())
  // The flags allow choosing files only: no folders, no jars and no multiple selection.
  val fileDescriptor = FileChooserDescriptor(true, false, false, false, false, false)
    .withTitle(title)
    .withFileFilter { file -> filePrefixes.any { file.name.startsWith(it) } }
  component.addBrowseFolderListener(null, fileDescriptor)
  return this
}

/**
 * The field is filled from the property once, then every edit writes back to it. Later property
 * changes do not reach the field, and the listener lives until disposable is disposed.
 */
fun JTextField.bindText(prop: KMutableProperty0<String>, disposable: Disposable) {
  text = prop.get()
  onTextChanged(disposable) {
    prop.set(text)
  }
}

/** Add listener that will be invoked on textField's text changed. */
fun JTextField.onTextChanged(disposable: Disposable, block: (String) -> Unit) {
  document.addDocumentListener(disposable, object : DocumentAdapter() {
    override fun textChanged(e: DocumentEvent) {
      block(text)
    }
  })
}

/** Add listener that will be invoked on textField's text changed. */
fun TextFieldWithBrowseButton.onTextChanged(block: (String) -> Unit) {
  // The browse-button component serves as its own disposable, so the listener goes away with the
  // field.
  textField.onTextChanged(disposable = this, block = block)
}

/**
 * Each change writes a new String built from the password chars. Unlike the JTextField variant,
 * this reads password rather than text.
 */
fun JBPasswordField.bindText(prop: KMutableProperty0<String>, disposable: Disposable) {
  text = prop.get()
  document.addDocumentListener(disposable, object : DocumentAdapter() {
    override fun textChanged(e: DocumentEvent) {
      prop.set(String(password))
    }
  })
}

fun <C: AbstractButton> C.withIcon(icon: Icon): C = apply {
  this.icon = icon
}

fun <C : JComponent> C.withBorder(insets: Insets): C = apply {
  // Draws lines in the theme border color, with each side's thickness taken from insets; e.g.
  // Insets(0, 0, 1, 0) gives only a 1 px bottom line.
  border = JBUI.Borders.customLine(JBColor.border(), insets.top, insets.left, insets.bottom, insets.right)
}

fun <C : JComponent> C.withBackground(color: Color): C = apply {
  background = color
}

/**
 * Shows a command-line style dialog with a combo box of the servers. The chosen server is stored
 * in the Ref when the dialog applies. The result is null if showAndGet yields nothing or no server
 * was selected.
 */
fun showSelectDockerServerDialog(
  project: Project?,
  servers: List<RemoteServer<DockerCloudConfiguration>>,
  title: String,
  command: String,
  okText: String,
): RemoteServer<DockerCloudConfiguration>? {
  val model = DefaultComboBoxModel(servers.map { ServerItem(it) }.toTypedArray())
  return FragmentedDialog.Commandline<Ref<RemoteServer<DockerCloudConfiguration>?>>(
    project,
    title,
    command,
    Ref(null),
    okText = okText,
    commandGetter = {
      staticComboBox(ComboBox(model)) {
        // The selection is read only on apply, cast back to ServerItem to unwrap its server; an
        // empty selection stores null.
        apply = { comboBox, value ->
          value.set((comboBox.selectedItem as ServerItem?)?.server)
        }
      }
    }
  ).showAndGet()?.get()
}
