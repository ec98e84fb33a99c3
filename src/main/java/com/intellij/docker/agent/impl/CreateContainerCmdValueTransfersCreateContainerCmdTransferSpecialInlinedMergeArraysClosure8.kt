/*
 * Wraps a getter that yields a nullable array so callers get a List instead, and a null array
 * stays null.
 */
package com.intellij.docker.agent.impl

class CreateContainerCmdValueTransfersCreateContainerCmdTransferSpecialInlinedMergeArraysClosure8(private val targetGetter: (Any?) -> Array<Any>?) : (Any?) -> List<Any>? {
  override fun invoke(it: Any?): List<Any>? = targetGetter(it)?.toList()
}
