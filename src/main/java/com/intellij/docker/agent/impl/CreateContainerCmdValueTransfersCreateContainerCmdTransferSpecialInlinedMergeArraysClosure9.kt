/*
 * Adapts a setter that takes a String array so it accepts a List, converting the list with
 * toTypedArray on each call.
 */
package com.intellij.docker.agent.impl

class CreateContainerCmdValueTransfersCreateContainerCmdTransferSpecialInlinedMergeArraysClosure9(private val setter: (Any?, Array<String>) -> Any?) : (Any?, List<String>) -> Any? {
  override fun invoke(trg: Any?, list: List<String>): Any? = setter(trg, list.toTypedArray())
}
