// Stand-in for the IDE platform's observable-property helpers: the negation of a true/false property.
@file:JvmName("ObservablePropertiesUtil")

package com.intellij.openapi.observable.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.observable.properties.ObservableProperty

operator fun ObservableProperty<Boolean>.not(): ObservableProperty<Boolean> {
  val source = this
  return object : ObservableProperty<Boolean> {
    override fun get(): Boolean = !source.get()

    override fun afterChange(parentDisposable: Disposable?, listener: (Boolean) -> Unit) {
      source.afterChange(parentDisposable) { listener(!it) }
    }
  }
}
