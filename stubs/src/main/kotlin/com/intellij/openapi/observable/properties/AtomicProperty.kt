// Stand-in for the IDE platform's AtomicProperty: a thread-safe value that tells listeners when it is set.
package com.intellij.openapi.observable.properties

import java.util.concurrent.atomic.AtomicReference

open class AtomicProperty<T>(initial: T) : AbstractObservableProperty<T>(), ObservableMutableProperty<T> {
  private val value = AtomicReference(initial)

  override fun get(): T = value.get()

  override fun set(value: T) {
    this.value.set(value)
    fireChangeEvent(value)
  }
}
