// Stand-in for the IDE platform's run-target PtyOptions: the terminal size asked for a target process.
package com.intellij.execution.target

interface PtyOptions {
  val initialColumns: Int
  val initialRows: Int
}
