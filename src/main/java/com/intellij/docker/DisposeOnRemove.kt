package com.intellij.docker

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer

private fun disposeIfDisposable(value: Any?) {
  if (value is Disposable) Disposer.dispose(value)
}

/**
 * A map that disposes each value that is removed or replaced, and every value left when the
 * parent disposable is disposed.
 */
internal class DisposeOnRemoveMap<K, V>(
  private val delegate: MutableMap<K, V>,
  disposable: Disposable,
) : MutableMap<K, V> by delegate, Disposable {
  init {
    Disposer.register(disposable, this)
  }

  override fun put(key: K, value: V): V? =
    delegate.put(key, value)?.also { if (it !== value) disposeIfDisposable(it) }

  override fun remove(key: K): V? = delegate.remove(key)?.also(::disposeIfDisposable)

  fun removeWithoutDisposing(key: K): V? = delegate.remove(key)

  override fun clear() {
    val values = delegate.values.toList()
    delegate.clear()
    values.forEach(::disposeIfDisposable)
  }

  override fun dispose() = clear()
}

/**
 * A collection that disposes each element that is removed, and every element left when the
 * parent disposable is disposed.
 */
internal class DisposeOnRemoveCollection<E>(
  private val delegate: MutableCollection<E>,
  disposable: Disposable,
) : MutableCollection<E> by delegate, Disposable {
  init {
    Disposer.register(disposable, this)
  }

  override fun remove(element: E): Boolean = delegate.remove(element).also { if (it) disposeIfDisposable(element) }

  override fun clear() {
    val elements = delegate.toList()
    delegate.clear()
    elements.forEach(::disposeIfDisposable)
  }

  override fun dispose() = clear()
}
