// Stand-in for the IDE platform's ObservableProperty: a value that tells listeners after it changes.
package com.intellij.openapi.observable.properties

import com.intellij.openapi.Disposable

interface ObservableProperty<T> {
  fun get(): T

  fun afterChange(parentDisposable: Disposable?, listener: (T) -> Unit)

  fun afterChange(listener: (T) -> Unit) = afterChange(null, listener)
}
