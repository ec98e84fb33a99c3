/*
 * Base class for one dialog option. It holds a component, the shared settings and a function that
 * picks the part to focus. Subclasses decide validity, how values are applied, visibility and
 * change watching. Disposing the option uninstalls its watcher.
 */
package com.intellij.docker.ui.fragmentedDialog

import com.intellij.execution.ui.TagButton
import com.intellij.openapi.Disposable
import org.jetbrains.annotations.Nls
import javax.swing.JComponent

abstract class FragmentedDialogOption<out C : JComponent, S>(
  val component: C,
  tooltip: @Nls String?,
  protected val settings: S,
  private val computeFocusableComponent: (C) -> JComponent,
) : Disposable {
  init {
    // On a `TagButton`, the tooltip goes through `setToolTip`; on any other component, it is set
    // as `toolTipText`.
    tooltip?.let { if (component is TagButton) component.setToolTip(it) else component.toolTipText = it }
  }

  val focusableComponent: JComponent
    get() = computeFocusableComponent(component)

  abstract fun isValid(): Boolean

  abstract fun isTag(): Boolean

  abstract fun performApply(settings: S? = null)

  internal abstract fun refreshVisibility()

  internal abstract fun uninstallWatcher()

  internal abstract fun installWatcher()

  override fun dispose(): Unit = uninstallWatcher()
}
