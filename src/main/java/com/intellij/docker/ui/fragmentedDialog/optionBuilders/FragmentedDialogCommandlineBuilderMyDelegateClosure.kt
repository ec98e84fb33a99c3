/*
 * Passes activity notifications straight through to the wrapped listener. Equality and hash code
 * come from the bound reference to that listener's notifyAboutActivity, so two adapters around the
 * same listener are equal.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import kotlin.jvm.internal.FunctionAdapter

// Listener adapter that is compared by the wrapped function reference
internal class FragmentedDialogCommandlineBuilderMyDelegateClosure(private val listener: FragmentedDialog.UserActivityListener) : FragmentedDialog.UserActivityListener, FunctionAdapter {
  override fun notifyAboutActivity(active: Boolean) {
    listener.notifyAboutActivity(active)
  }

  override fun getFunctionDelegate(): Function<*> =
  listener::notifyAboutActivity

  /**
   * The other object must be both a UserActivityListener and a FunctionAdapter before the
   * delegates are compared.
   */
  override fun equals(other: Any?): Boolean {
    return other is FragmentedDialog.UserActivityListener && other is FunctionAdapter &&
           this.getFunctionDelegate() == other.getFunctionDelegate()
  }

  override fun hashCode(): Int  = this.getFunctionDelegate().hashCode()
}
