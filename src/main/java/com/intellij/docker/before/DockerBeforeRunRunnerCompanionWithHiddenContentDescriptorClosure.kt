/*
 * A run content descriptor subclass that always reports hidden content, so the before-run runner's
 * output is not shown as a normal tab. It passes null for the sixth constructor argument.
 */
package com.intellij.docker.before

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.util.NlsContexts
import javax.swing.Icon
import javax.swing.JComponent

internal class DockerBeforeRunRunnerCompanionWithHiddenContentDescriptorClosure(
  console: ExecutionConsole?,
  processHandler: ProcessHandler?,
  component: JComponent,
  displayName: @NlsContexts.TabTitle String,
  icon: Icon?,
  actions: Array<AnAction>,
) : RunContentDescriptor(console, processHandler, component, displayName, icon, null, actions) {
  override fun isHiddenContent() = true
}
