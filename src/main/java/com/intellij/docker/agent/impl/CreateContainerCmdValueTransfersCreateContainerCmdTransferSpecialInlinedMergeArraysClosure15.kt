/*
 * Rebuilds a String array from the merged list, then calls the setter with the target and that
 * array.
 */
package com.intellij.docker.agent.impl

internal class CreateContainerCmdValueTransfersCreateContainerCmdTransferSpecialInlinedMergeArraysClosure15(private val setter: (Any?, Array<String>) -> Any?) : (Any?, List<String>) -> Any? {
  override fun invoke(trg: Any?, list: List<String>) = setter(trg, list.toTypedArray())
}
