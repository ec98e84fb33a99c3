// Stand-in for the IDE platform's AtomicBooleanProperty: a thread-safe observable true/false value.
package com.intellij.openapi.observable.properties

open class AtomicBooleanProperty(initial: Boolean) : AtomicProperty<Boolean>(initial) {
  fun set() = set(true)

  fun reset() = set(false)
}
