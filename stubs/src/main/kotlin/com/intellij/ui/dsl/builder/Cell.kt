// Stand-in for the IDE platform's UI DSL Cell: one component in a row, with its label, comment and bindings.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.ui.validation.DialogValidation
import com.intellij.openapi.ui.validation.DialogValidationRequestor
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.layout.ComponentPredicate
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.event.HyperlinkEvent

interface Cell<out T : JComponent> {
  val component: T

  fun align(align: Align): Cell<T>

  fun resizableColumn(): Cell<T>

  fun gap(rightGap: RightGap): Cell<T>

  fun customize(customGaps: UnscaledGaps): Cell<T>

  fun label(label: String, position: LabelPosition = LabelPosition.LEFT): Cell<T>

  fun label(label: JLabel, position: LabelPosition = LabelPosition.LEFT): Cell<T>

  /**
   * The default action here is an empty lambda, so a clicked link does nothing unless the caller
   * passes one; the platform's default opens the link in a browser.
   */
  fun comment(comment: String?, maxLineLength: Int = DEFAULT_COMMENT_WIDTH, action: (HyperlinkEvent) -> Unit = {}): Cell<T>

  fun applyToComponent(task: T.() -> Unit): Cell<T>

  fun visible(isVisible: Boolean): Cell<T>

  fun visibleIf(predicate: ComponentPredicate): Cell<T>

  fun visibleIf(property: ObservableProperty<Boolean>): Cell<T>

  fun enabled(isEnabled: Boolean): Cell<T>

  fun enabledIf(predicate: ComponentPredicate): Cell<T>

  fun focused(): Cell<T>

  fun applyIfEnabled(): Cell<T>

  fun onChanged(listener: (component: T) -> Unit): Cell<T>

  fun <V> bind(componentGet: (T) -> V, componentSet: (T, V) -> Unit, prop: MutableProperty<V>): Cell<T>

  fun onApply(callback: () -> Unit): Cell<T>

  fun onReset(callback: () -> Unit): Cell<T>

  fun onIsModified(callback: () -> Boolean): Cell<T>

  fun validation(vararg validations: DialogValidation): Cell<T>

  fun validationRequestor(validationRequestor: DialogValidationRequestor): Cell<T>

  fun validationRequestor(validationRequestor: DialogValidationRequestor.WithParameter<T>): Cell<T>
}
