/*
 * Converts a merged list back into an array and passes it with the target to the setter, returning
 * its result.
 */
package com.intellij.docker.agent.impl

internal class CreateContainerCmdValueTransfersCreateContainerCmdTransferMergeArraysInlinedMergeArraysClosure3(private val setter: (Any?, Array<Any?>) -> Any?) : (Any?, List<Any?>) -> Any? {
  override fun invoke(trg: Any?, list: List<Any?>) = setter(trg, list.toTypedArray())
}
