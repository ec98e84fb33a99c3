// Stand-in for the IDE platform's UI DSL Row: a line of a panel holding an optional label and its cells.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBPasswordField
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.layout.ComponentPredicate
import java.awt.event.ActionEvent
import javax.swing.ComboBoxModel
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JSpinner
import javax.swing.ListCellRenderer
import javax.swing.event.HyperlinkEvent

interface Row {
  fun layout(rowLayout: RowLayout): Row

  fun resizableRow(): Row

  fun visible(isVisible: Boolean): Row

  fun visibleIf(predicate: ComponentPredicate): Row

  fun visibleIf(property: ObservableProperty<Boolean>): Row

  fun enabled(isEnabled: Boolean): Row

  fun enabledIf(predicate: ComponentPredicate): Row

  fun topGap(topGap: TopGap): Row

  fun bottomGap(bottomGap: BottomGap): Row

  fun customize(customGaps: UnscaledGaps): Row

  fun <T : JComponent> cell(component: T): Cell<T>

  fun panel(init: Panel.() -> Unit): Panel

  fun label(text: String): Cell<JLabel>

  /**
   * As with comment below, the default action here ignores clicked links, while the platform's
   * default opens them in a browser.
   */
  fun text(text: String, maxLineLength: Int = DEFAULT_COMMENT_WIDTH, action: (HyperlinkEvent) -> Unit = {}): Cell<JEditorPane>

  fun comment(comment: String, maxLineLength: Int = DEFAULT_COMMENT_WIDTH, action: (HyperlinkEvent) -> Unit = {}): Cell<JEditorPane>

  fun icon(icon: Icon): Cell<JLabel>

  fun textField(): Cell<JBTextField>

  fun passwordField(): Cell<JBPasswordField>

  fun textFieldWithBrowseButton(): Cell<TextFieldWithBrowseButton>

  fun checkBox(text: String): Cell<JBCheckBox>

  fun radioButton(text: String, value: Any? = null): Cell<JBRadioButton>

  fun button(text: String, actionListener: (event: ActionEvent) -> Unit): Cell<JButton>

  fun button(text: String, action: AnAction, actionPlace: String = "unknown"): Cell<JButton>

  fun <T> comboBox(model: ComboBoxModel<T>, renderer: ListCellRenderer<in T>? = null): Cell<ComboBox<T>>

  fun <T> comboBox(items: Collection<T>, renderer: ListCellRenderer<in T>? = null): Cell<ComboBox<T>>

  fun spinner(range: IntRange, step: Int = 1): Cell<JSpinner>
}
