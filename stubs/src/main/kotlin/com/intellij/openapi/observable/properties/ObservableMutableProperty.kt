// Stand-in for the IDE platform's ObservableMutableProperty: an observable value that can be set.
package com.intellij.openapi.observable.properties

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

interface ObservableMutableProperty<T> : ObservableProperty<T>, ReadWriteProperty<Any?, T> {
  fun set(value: T)

  override fun getValue(thisRef: Any?, property: KProperty<*>): T = get()

  override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = set(value)
}
