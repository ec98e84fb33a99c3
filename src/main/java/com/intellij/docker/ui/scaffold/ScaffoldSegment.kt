/*
 * A UI part that exposes its Swing component and a hook to refresh it.
 */
package com.intellij.docker.ui.scaffold

import javax.swing.JComponent

@DockerScaffold
interface ScaffoldSegment {
  val component: JComponent
  fun refresh()
}
