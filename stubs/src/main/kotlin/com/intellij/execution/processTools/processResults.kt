// Stand-in for the IDE platform's getBareExecutionResult: waits for a process and returns its exit code and raw output.
package com.intellij.execution.processTools

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runInterruptible

class BareExecutionResult(val exitCode: Int, val stdOut: ByteArray, val stdErr: ByteArray)

suspend fun Process.getBareExecutionResult(): BareExecutionResult = coroutineScope {
  val process = this@getBareExecutionResult
  val out = async(Dispatchers.IO) { process.inputStream.use { it.readAllBytes() } }
  val err = async(Dispatchers.IO) { process.errorStream.use { it.readAllBytes() } }
  val exitCode = runInterruptible(Dispatchers.IO) { process.waitFor() }
  BareExecutionResult(exitCode, out.await(), err.await())
}
