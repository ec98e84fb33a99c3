// Stand-in for the IDE platform's LocalTargetPtyOptions: run-target terminal options backed by local pty options.
package com.intellij.execution.target.local

import com.intellij.execution.process.LocalPtyOptions
import com.intellij.execution.target.PtyOptions

class LocalTargetPtyOptions(val localPtyOptions: LocalPtyOptions) : PtyOptions {
  override val initialColumns: Int
    get() = localPtyOptions.initialColumns

  override val initialRows: Int
    get() = localPtyOptions.initialRows
}
