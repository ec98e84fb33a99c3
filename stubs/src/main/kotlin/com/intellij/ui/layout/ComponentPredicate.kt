// Stand-in for the IDE platform's ComponentPredicate: a condition on components that tells listeners when it changes.
package com.intellij.ui.layout

abstract class ComponentPredicate : () -> Boolean {
  abstract fun addListener(listener: (Boolean) -> Unit)

  companion object {
    @JvmField
    val TRUE: ComponentPredicate = constant(true)

    @JvmField
    val FALSE: ComponentPredicate = constant(false)

    private fun constant(value: Boolean): ComponentPredicate = object : ComponentPredicate() {
      override fun invoke(): Boolean = value
      override fun addListener(listener: (Boolean) -> Unit) {}
    }
  }
}
