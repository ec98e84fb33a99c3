// Stand-in for the IDE platform's UI DSL bindings (bindText, bindSelected, bindItem, bindIntValue, columns, selected, onChanged).
@file:JvmName("ComponentBindingsKt")

package com.intellij.ui.dsl.builder

import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.ui.layout.ComponentPredicate
import javax.swing.AbstractButton
import javax.swing.JComboBox
import javax.swing.JSpinner
import javax.swing.JTextField
import javax.swing.text.JTextComponent
import kotlin.reflect.KMutableProperty0

fun <T : JTextComponent> Cell<T>.bindText(prop: KMutableProperty0<String>): Cell<T> = bindText(prop.toMutableProperty())

fun <T : JTextComponent> Cell<T>.bindText(prop: MutableProperty<String>): Cell<T> =
  bind({ it.text }, { component, value -> component.text = value }, prop)

fun <T : JTextComponent> Cell<T>.bindText(getter: () -> String, setter: (String) -> Unit): Cell<T> =
  bindText(MutableProperty(getter, setter))

fun <T : AbstractButton> Cell<T>.bindSelected(prop: KMutableProperty0<Boolean>): Cell<T> = bindSelected(prop.toMutableProperty())

fun <T : AbstractButton> Cell<T>.bindSelected(prop: MutableProperty<Boolean>): Cell<T> =
  bind({ it.isSelected }, { component, value -> component.isSelected = value }, prop)

fun <T : AbstractButton> Cell<T>.bindSelected(getter: () -> Boolean, setter: (Boolean) -> Unit): Cell<T> =
  bindSelected(MutableProperty(getter, setter))

fun <T : AbstractButton> Cell<T>.bindSelected(property: ObservableMutableProperty<Boolean>): Cell<T> {
  component.isSelected = property.get()
  component.addItemListener { if (property.get() != component.isSelected) property.set(component.isSelected) }
  property.afterChange { if (component.isSelected != it) component.isSelected = it }
  return this
}

@Suppress("UNCHECKED_CAST")
fun <T, C : JComboBox<T>> Cell<C>.bindItem(getter: () -> T?, setter: (T?) -> Unit): Cell<C> =
  bind({ it.selectedItem as T? }, { component, value -> component.selectedItem = value }, MutableProperty(getter, setter))

fun <T, C : JComboBox<T>> Cell<C>.bindItem(prop: KMutableProperty0<T?>): Cell<C> = bindItem({ prop.get() }, { prop.set(it) })

fun <T : JSpinner> Cell<T>.bindIntValue(prop: KMutableProperty0<Int>): Cell<T> = bindIntValue({ prop.get() }, { prop.set(it) })

fun <T : JSpinner> Cell<T>.bindIntValue(getter: () -> Int, setter: (Int) -> Unit): Cell<T> =
  bind({ (it.value as Number).toInt() }, { component, value -> component.value = value }, MutableProperty(getter, setter))

fun <T : JTextField> Cell<T>.columns(columns: Int): Cell<T> = apply { component.columns = columns }

val Cell<AbstractButton>.selected: ComponentPredicate
  get() {
    val button = component
    return object : ComponentPredicate() {
      override fun invoke(): Boolean = button.isSelected

      override fun addListener(listener: (Boolean) -> Unit) {
        button.addItemListener { listener(button.isSelected) }
      }
    }
  }
