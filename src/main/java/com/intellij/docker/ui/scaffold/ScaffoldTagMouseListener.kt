/*
 * Finds the tag of the text fragment under the mouse. It looks first in a coloured component that
 * is the event source. Failing that, it looks in a list element under the mouse that renders as
 * one. Clicking a function tag runs it.
 */
package com.intellij.docker.ui.scaffold

import com.intellij.docker.ui.utils.getElementUnderMouse
import com.intellij.openapi.vcs.changes.issueLinks.LinkMouseListenerBase
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.components.JBList
import java.awt.event.MouseEvent

internal class ScaffoldTagMouseListener : LinkMouseListenerBase<Any>() {
  override fun getTagAt(e: MouseEvent): Any? {
    (e.source as? SimpleColoredComponent)?.let { component -> return component.getFragmentTagAt(e.x) }

    (e.source as? JBList<*>)?.getElementUnderMouse(e)?.let { component ->
      if (component is SimpleColoredComponent) {
        return component.getFragmentTagAt(e.x)
      }
    }
    // Any other source, or a list element that is not a coloured component, has no tag.
    return null
  }

  // Kotlin lambdas given as a fragment's tag are not Runnables, so they are run here.
  override fun handleTagClick(tag: Any?, e: MouseEvent) {
    if (tag is Function0<*>) tag.invoke() else super.handleTagClick(tag, e)
  }
}
