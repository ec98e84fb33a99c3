// Stand-in for the IDE platform's UI DSL implementation: plain Swing panels, one row under another, with real bindings.
package com.intellij.ui.dsl.builder.impl

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.validation.DialogValidation
import com.intellij.openapi.ui.validation.DialogValidationRequestor
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBPasswordField
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.ButtonsGroup
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.LabelPosition
import com.intellij.ui.dsl.builder.MutableProperty
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.RowsRange
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.layout.ComponentPredicate
import java.awt.Component
import java.awt.Container
import java.awt.FlowLayout
import java.awt.event.ActionEvent
import javax.swing.AbstractButton
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.ButtonGroup
import javax.swing.ComboBoxModel
import javax.swing.DefaultComboBoxModel
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSpinner
import javax.swing.ListCellRenderer
import javax.swing.SpinnerNumberModel
import javax.swing.event.HyperlinkEvent

internal fun setEnabledDeep(component: Component, enabled: Boolean) {
  component.isEnabled = enabled
  if (component is Container) component.components.forEach { setEnabledDeep(it, enabled) }
}

private fun verticalPanel(): JPanel = JPanel().apply {
  layout = BoxLayout(this, BoxLayout.Y_AXIS)
  alignmentX = Component.LEFT_ALIGNMENT
}

internal class ButtonsGroupImpl(private val dialog: DialogPanel) : ButtonsGroup {
  val swingGroup = ButtonGroup()
  val buttons = mutableListOf<Pair<AbstractButton, Any?>>()

  @Suppress("UNCHECKED_CAST")
  override fun <T> bind(getter: () -> T, setter: (T) -> Unit): ButtonsGroup {
    fun selectedValue(): Any? = buttons.firstOrNull { it.first.isSelected }?.second
    val reset = { buttons.firstOrNull { it.second == getter() }?.first?.isSelected = true }
    dialog.resetCallbacks += reset
    dialog.applyCallbacks += { if (buttons.any { it.first.isSelected }) setter(selectedValue() as T) }
    dialog.isModifiedCallbacks += { buttons.any { it.first.isSelected } && selectedValue() != getter() }
    reset()
    return this
  }
}

internal class PanelImpl(
  val container: JPanel,
  val dialog: DialogPanel,
  private val buttonsGroup: ButtonsGroupImpl?,
) : Panel {

  private fun newRow(label: JLabel?): RowImpl {
    val rowPanel = JPanel(FlowLayout(FlowLayout.LEFT, 5, 2)).apply { alignmentX = Component.LEFT_ALIGNMENT }
    container.add(rowPanel)
    val row = RowImpl(rowPanel, dialog, buttonsGroup)
    if (label != null) row.cell(label)
    return row
  }

  override fun row(label: String?, init: Row.() -> Unit): Row = row(label?.let { JLabel(it) }, init)

  override fun row(label: JLabel?, init: Row.() -> Unit): Row = newRow(label).apply(init)

  private fun subPanel(group: ButtonsGroupImpl? = buttonsGroup): PanelImpl {
    val sub = verticalPanel()
    container.add(sub)
    return PanelImpl(sub, dialog, group)
  }

  override fun panel(init: Panel.() -> Unit): Panel = subPanel().apply(init)

  override fun rowsRange(init: Panel.() -> Unit): RowsRange = RowsRangeImpl(subPanel().apply(init))

  /**
   * The indent flag is ignored here, while the platform indents the group's content when it is
   * true.
   */
  override fun group(title: String?, indent: Boolean, init: Panel.() -> Unit): Row {
    val row = newRow(null)
    val sub = verticalPanel()
    if (title != null) sub.border = BorderFactory.createTitledBorder(title)
    row.cell(sub)
    PanelImpl(sub, dialog, buttonsGroup).init()
    return row
  }

  /**
   * The section is a plain titled group that cannot be collapsed, unlike the platform's
   * collapsible group.
   */
  override fun collapsibleGroup(title: String, indent: Boolean, init: Panel.() -> Unit): Row = group(title, indent, init)

  override fun buttonsGroup(title: String?, indent: Boolean, init: Panel.() -> Unit): ButtonsGroup {
    val group = ButtonsGroupImpl(dialog)
    val sub = subPanel(group)
    if (title != null) sub.row(title) {}
    sub.init()
    return group
  }

  /**
   * Alignment, resizing and gaps are ignored here and the panel keeps its vertical box layout,
   * whereas the platform's panel applies them to its grid layout.
   */
  override fun align(align: Align): Panel = this
  override fun resizableColumn(): Panel = this
  override fun gap(rightGap: RightGap): Panel = this
  override fun customize(customGaps: UnscaledGaps): Panel = this

  override fun visible(isVisible: Boolean): Panel = apply { container.isVisible = isVisible }

  override fun visibleIf(predicate: ComponentPredicate): Panel = apply {
    visible(predicate())
    predicate.addListener { visible(it) }
  }

  override fun visibleIf(property: ObservableProperty<Boolean>): Panel = apply {
    visible(property.get())
    property.afterChange { visible(it) }
  }

  override fun enabled(isEnabled: Boolean): Panel = apply { setEnabledDeep(container, isEnabled) }

  override fun enabledIf(predicate: ComponentPredicate): Panel = apply {
    enabled(predicate())
    predicate.addListener { enabled(it) }
  }
}

internal class RowsRangeImpl(private val panel: PanelImpl) : RowsRange {
  override fun visible(isVisible: Boolean): RowsRange = apply { panel.visible(isVisible) }

  override fun visibleIf(predicate: ComponentPredicate): RowsRange = apply { panel.visibleIf(predicate) }

  override fun enabled(isEnabled: Boolean): RowsRange = apply { panel.enabled(isEnabled) }

  override fun enabledIf(predicate: ComponentPredicate): RowsRange = apply { panel.enabledIf(predicate) }
}

internal class RowImpl(
  val rowPanel: JPanel,
  val dialog: DialogPanel,
  private val buttonsGroup: ButtonsGroupImpl?,
) : Row {

  /**
   * Row layout, resizing and gaps are ignored, so each row is a left-aligned flow of its cells,
   * unlike the platform's grid rows.
   */
  override fun layout(rowLayout: RowLayout): Row = this
  override fun resizableRow(): Row = this
  override fun topGap(topGap: TopGap): Row = this
  override fun bottomGap(bottomGap: BottomGap): Row = this
  override fun customize(customGaps: UnscaledGaps): Row = this

  override fun visible(isVisible: Boolean): Row = apply { rowPanel.isVisible = isVisible }

  override fun visibleIf(predicate: ComponentPredicate): Row = apply {
    visible(predicate())
    predicate.addListener { visible(it) }
  }

  override fun visibleIf(property: ObservableProperty<Boolean>): Row = apply {
    visible(property.get())
    property.afterChange { visible(it) }
  }

  override fun enabled(isEnabled: Boolean): Row = apply { setEnabledDeep(rowPanel, isEnabled) }

  override fun enabledIf(predicate: ComponentPredicate): Row = apply {
    enabled(predicate())
    predicate.addListener { enabled(it) }
  }

  override fun <T : JComponent> cell(component: T): Cell<T> {
    rowPanel.add(component)
    return CellImpl(component, this)
  }

  override fun panel(init: Panel.() -> Unit): Panel {
    val sub = verticalPanel()
    rowPanel.add(sub)
    return PanelImpl(sub, dialog, buttonsGroup).apply(init)
  }

  override fun label(text: String): Cell<JLabel> = cell(JLabel(text))

  private fun textPane(text: String, action: (HyperlinkEvent) -> Unit): JEditorPane =
    JEditorPane(if (text.contains('<')) "text/html" else "text/plain", text).apply {
      isEditable = false
      isOpaque = false
      addHyperlinkListener { if (it.eventType == HyperlinkEvent.EventType.ACTIVATED) action(it) }
    }

  /**
   * maxLineLength is ignored, so the text is not wrapped at that length as the platform does.
   */
  override fun text(text: String, maxLineLength: Int, action: (HyperlinkEvent) -> Unit): Cell<JEditorPane> =
    cell(textPane(text, action))

  /**
   * The comment is shown as ordinary text in the row rather than in the platform's smaller comment
   * style, and maxLineLength is ignored here too.
   */
  override fun comment(comment: String, maxLineLength: Int, action: (HyperlinkEvent) -> Unit): Cell<JEditorPane> =
    cell(textPane(comment, action))

  override fun icon(icon: Icon): Cell<JLabel> = cell(JLabel(icon))

  override fun textField(): Cell<JBTextField> = cell(JBTextField())

  override fun passwordField(): Cell<JBPasswordField> = cell(JBPasswordField())

  override fun textFieldWithBrowseButton(): Cell<TextFieldWithBrowseButton> = cell(TextFieldWithBrowseButton())

  override fun checkBox(text: String): Cell<JBCheckBox> = cell(JBCheckBox(text))

  override fun radioButton(text: String, value: Any?): Cell<JBRadioButton> {
    val button = JBRadioButton(text)
    buttonsGroup?.let {
      it.swingGroup.add(button)
      it.buttons += button to value
    }
    return cell(button)
  }

  override fun button(text: String, actionListener: (event: ActionEvent) -> Unit): Cell<JButton> =
    cell(JButton(text).apply { addActionListener { actionListener(it) } })

  /** Pressing the button updates the action in the button's data context and performs it when it is enabled. */
  override fun button(text: String, action: AnAction, actionPlace: String): Cell<JButton> {
    val button = JButton(text)
    button.addActionListener {
      val event = AnActionEvent.createFromAnAction(action, null, actionPlace, DataManager.getInstance().getDataContext(button))
      action.update(event)
      if (event.presentation.isEnabled) ActionUtil.performActionDumbAwareWithCallbacks(action, event)
    }
    return cell(button)
  }

  override fun <T> comboBox(model: ComboBoxModel<T>, renderer: ListCellRenderer<in T>?): Cell<ComboBox<T>> {
    val comboBox = ComboBox(model)
    if (renderer != null) comboBox.renderer = renderer
    return cell(comboBox)
  }

  override fun <T> comboBox(items: Collection<T>, renderer: ListCellRenderer<in T>?): Cell<ComboBox<T>> {
    val model = DefaultComboBoxModel<T>()
    items.forEach { model.addElement(it) }
    return comboBox(model, renderer)
  }

  override fun spinner(range: IntRange, step: Int): Cell<JSpinner> =
    cell(JSpinner(SpinnerNumberModel(range.first, range.first, range.last, step)))
}

internal class CellImpl<T : JComponent>(override val component: T, private val row: RowImpl) : Cell<T> {
  private val dialog: DialogPanel get() = row.dialog
  private var labelComponent: JLabel? = null
  private var commentComponent: JComponent? = null
  private var applyOnlyIfEnabled = false
  private val validations = mutableListOf<DialogValidation>()

  /**
   * Alignment, resizing, gaps and focus requests are ignored here, while the platform applies them
   * to the cell and focuses the component when the dialog opens.
   */
  override fun align(align: Align): Cell<T> = this
  override fun resizableColumn(): Cell<T> = this
  override fun gap(rightGap: RightGap): Cell<T> = this
  override fun customize(customGaps: UnscaledGaps): Cell<T> = this
  override fun focused(): Cell<T> = this

  override fun label(label: String, position: LabelPosition): Cell<T> = label(JLabel(label), position)

  /**
   * The position is ignored and the label always goes just before the component in the row,
   * whereas the platform can also put it above.
   */
  override fun label(label: JLabel, position: LabelPosition): Cell<T> {
    val index = row.rowPanel.components.indexOf(component)
    row.rowPanel.add(label, if (index < 0) -1 else index)
    label.labelFor = component
    labelComponent = label
    return this
  }

  /**
   * The comment is a plain JLabel placed right after the component, so maxLineLength and the
   * hyperlink action are ignored, unlike the platform's cell comment, which wraps and follows its
   * links.
   */
  override fun comment(comment: String?, maxLineLength: Int, action: (HyperlinkEvent) -> Unit): Cell<T> {
    if (comment == null) return this
    val commentLabel = JLabel(comment)
    val index = row.rowPanel.components.indexOf(component)
    row.rowPanel.add(commentLabel, if (index < 0) -1 else index + 1)
    commentComponent = commentLabel
    return this
  }

  override fun applyToComponent(task: T.() -> Unit): Cell<T> = apply { component.task() }

  override fun visible(isVisible: Boolean): Cell<T> = apply {
    component.isVisible = isVisible
    labelComponent?.isVisible = isVisible
    commentComponent?.isVisible = isVisible
  }

  override fun visibleIf(predicate: ComponentPredicate): Cell<T> = apply {
    visible(predicate())
    predicate.addListener { visible(it) }
  }

  override fun visibleIf(property: ObservableProperty<Boolean>): Cell<T> = apply {
    visible(property.get())
    property.afterChange { visible(it) }
  }

  override fun enabled(isEnabled: Boolean): Cell<T> = apply {
    setEnabledDeep(component, isEnabled)
    labelComponent?.isEnabled = isEnabled
  }

  override fun enabledIf(predicate: ComponentPredicate): Cell<T> = apply {
    enabled(predicate())
    predicate.addListener { enabled(it) }
  }

  override fun applyIfEnabled(): Cell<T> = apply { applyOnlyIfEnabled = true }

  override fun onChanged(listener: (component: T) -> Unit): Cell<T> = apply {
    when (val c: JComponent = component) {
      is AbstractButton -> c.addItemListener { listener(component) }
      is javax.swing.JComboBox<*> -> c.addItemListener { listener(component) }
      is javax.swing.text.JTextComponent -> c.document.addDocumentListener(object : javax.swing.event.DocumentListener {
        override fun insertUpdate(e: javax.swing.event.DocumentEvent) = listener(component)
        override fun removeUpdate(e: javax.swing.event.DocumentEvent) = listener(component)
        override fun changedUpdate(e: javax.swing.event.DocumentEvent) = listener(component)
      })
      is JSpinner -> c.addChangeListener { listener(component) }
    }
  }

  override fun <V> bind(componentGet: (T) -> V, componentSet: (T, V) -> Unit, prop: MutableProperty<V>): Cell<T> {
    onReset { componentSet(component, prop.get()) }
    onApply { prop.set(componentGet(component)) }
    onIsModified { componentGet(component) != prop.get() }
    componentSet(component, prop.get())
    return this
  }

  override fun onApply(callback: () -> Unit): Cell<T> = apply {
    dialog.applyCallbacks += { if (!applyOnlyIfEnabled || component.isEnabled) callback() }
  }

  override fun onReset(callback: () -> Unit): Cell<T> = apply { dialog.resetCallbacks += callback }

  override fun onIsModified(callback: () -> Boolean): Cell<T> = apply {
    dialog.isModifiedCallbacks += { (!applyOnlyIfEnabled || component.isEnabled) && callback() }
  }

  override fun validation(vararg validations: DialogValidation): Cell<T> = apply {
    validations.forEach { validation -> dialog.validateCallbacks += { validation.validate() } }
    this.validations += validations
  }

  override fun validationRequestor(validationRequestor: DialogValidationRequestor): Cell<T> = apply {
    validationRequestor.invoke(null) { validations.forEach { it.validate() } }
  }

  override fun validationRequestor(validationRequestor: DialogValidationRequestor.WithParameter<T>): Cell<T> =
    validationRequestor(validationRequestor(component))
}
