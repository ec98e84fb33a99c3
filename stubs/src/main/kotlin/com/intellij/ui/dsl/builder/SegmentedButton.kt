// Stand-in for the IDE platform's SegmentedButton: a choice among items, shown as joined buttons.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.Disposable

interface SegmentedButton<T> {
  var selectedItem: T?

  fun whenItemSelected(parentDisposable: Disposable? = null, listener: (T) -> Unit)
}
