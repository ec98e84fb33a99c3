// Stand-in for the IDE platform's UI DSL Panel: rows laid out one under another.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.layout.ComponentPredicate
import javax.swing.JLabel

interface Panel {
  fun row(label: String? = null, init: Row.() -> Unit): Row

  fun row(label: JLabel?, init: Row.() -> Unit): Row

  fun panel(init: Panel.() -> Unit): Panel

  fun rowsRange(init: Panel.() -> Unit): RowsRange

  fun group(title: String? = null, indent: Boolean = true, init: Panel.() -> Unit): Row

  fun collapsibleGroup(title: String, indent: Boolean = true, init: Panel.() -> Unit): Row

  fun buttonsGroup(title: String? = null, indent: Boolean = title != null, init: Panel.() -> Unit): ButtonsGroup

  fun align(align: Align): Panel

  fun resizableColumn(): Panel

  fun gap(rightGap: RightGap): Panel

  fun customize(customGaps: UnscaledGaps): Panel

  fun visible(isVisible: Boolean): Panel

  fun visibleIf(predicate: ComponentPredicate): Panel

  fun visibleIf(property: ObservableProperty<Boolean>): Panel

  fun enabled(isEnabled: Boolean): Panel

  fun enabledIf(predicate: ComponentPredicate): Panel
}

interface RowsRange {
  fun visible(isVisible: Boolean): RowsRange

  fun visibleIf(predicate: ComponentPredicate): RowsRange

  fun enabled(isEnabled: Boolean): RowsRange

  fun enabledIf(predicate: ComponentPredicate): RowsRange
}

interface ButtonsGroup {
  fun <T> bind(getter: () -> T, setter: (T) -> Unit): ButtonsGroup

  fun <T> bind(prop: MutableProperty<T>): ButtonsGroup = bind({ prop.get() }, { prop.set(it) })
}
