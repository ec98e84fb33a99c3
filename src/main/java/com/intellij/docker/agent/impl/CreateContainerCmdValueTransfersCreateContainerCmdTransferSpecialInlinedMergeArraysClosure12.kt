/*
 * Turns a merged list of strings into a String array and passes it with the target to the setter.
 */
package com.intellij.docker.agent.impl

internal class CreateContainerCmdValueTransfersCreateContainerCmdTransferSpecialInlinedMergeArraysClosure12(private val setter: (Any?, Array<String>) -> Any?) : (Any?, List<String>) -> Any? {
  override fun invoke(trg: Any?, list: List<String>) = setter(trg, list.toTypedArray())
}
