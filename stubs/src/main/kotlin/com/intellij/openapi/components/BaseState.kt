// Stand-in for the IDE platform's BaseState: a settings bean whose fields are delegated properties with defaults.
package com.intellij.openapi.components

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class BaseState {
  @Transient
  private var modificationCount = 0L

  private inner class StoredProperty<T>(private var value: T) : ReadWriteProperty<BaseState, T> {
    override fun getValue(thisRef: BaseState, property: KProperty<*>): T = value

    override fun setValue(thisRef: BaseState, property: KProperty<*>, value: T) {
      if (this.value != value) {
        this.value = value
        modificationCount++
      }
    }
  }

  protected fun <T> property(defaultValue: T): ReadWriteProperty<BaseState, T> = StoredProperty(defaultValue)

  protected fun string(defaultValue: String? = null): ReadWriteProperty<BaseState, String?> = StoredProperty(defaultValue)

  protected fun <E> list(): ReadWriteProperty<BaseState, MutableList<E>> = StoredProperty(ArrayList())

  protected fun <K, V> map(): ReadWriteProperty<BaseState, MutableMap<K, V>> = StoredProperty(LinkedHashMap())

  /** Whether the serializer writes this property (the stand-in does not serialize). */
  open fun accepts(accessor: com.intellij.util.xmlb.Accessor, bean: Any): Boolean = true

  fun getModificationCount(): Long = modificationCount
}
