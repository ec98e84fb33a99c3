// Stand-in for the IDE platform's showRunContent: makes a run content descriptor for a result and starts its process handler.
package com.intellij.execution.runners

import com.intellij.execution.ExecutionResult
import com.intellij.execution.ui.RunContentDescriptor
import javax.swing.JPanel

fun showRunContent(executionResult: ExecutionResult?, environment: ExecutionEnvironment): RunContentDescriptor? {
  if (executionResult == null) return null
  val console = executionResult.executionConsole
  val handler = executionResult.processHandler
  if (console is com.intellij.execution.ui.ConsoleView && handler != null) console.attachToProcess(handler)
  handler?.startNotify()
  return RunContentDescriptor(console, handler, console?.component ?: JPanel(), environment.runProfile.name, null)
}
