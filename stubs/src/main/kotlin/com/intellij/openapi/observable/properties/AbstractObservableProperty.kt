// Stand-in for the IDE platform's AbstractObservableProperty: keeps the listeners of an observable value.
package com.intellij.openapi.observable.properties

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

abstract class AbstractObservableProperty<T> : ObservableProperty<T> {
  private val listeners = CopyOnWriteArrayList<(T) -> Unit>()

  protected fun fireChangeEvent(value: T) {
    listeners.forEach { it(value) }
  }

  override fun afterChange(parentDisposable: Disposable?, listener: (T) -> Unit) {
    listeners.add(listener)
    if (parentDisposable != null) {
      Disposer.register(parentDisposable, object : Disposable {
        override fun dispose() {
          listeners.remove(listener)
        }
      })
    }
  }
}
