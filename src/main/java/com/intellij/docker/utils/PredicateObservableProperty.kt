/*
 * A boolean property recomputed from the predicate on every read; listeners are told of a value
 * only when notifyObservers fires it.
 */
package com.intellij.docker.utils

import com.intellij.openapi.observable.properties.AbstractObservableBooleanProperty

class PredicateObservableProperty(private val predicate: () -> Boolean) : AbstractObservableBooleanProperty() {
  override fun get(): Boolean {
    return predicate()
  }

  fun notifyObservers() = fireChangeEvent(predicate())
}
