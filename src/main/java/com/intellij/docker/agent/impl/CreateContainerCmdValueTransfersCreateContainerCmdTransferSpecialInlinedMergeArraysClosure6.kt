/*
 * Turns a merged list of strings back into a String array and hands it with the target to the
 * setter.
 */
package com.intellij.docker.agent.impl

internal class CreateContainerCmdValueTransfersCreateContainerCmdTransferSpecialInlinedMergeArraysClosure6(private val setter: (Any?, Array<String>) -> Any?) : (Any?, List<String>) -> Any? {
  override fun invoke(trg: Any?, list: List<String>) = setter(trg, list.toTypedArray())
}
