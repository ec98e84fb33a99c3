/*
 * Reads an array through the target getter and returns it as a list, or null when absent.
 */
package com.intellij.docker.agent.impl

internal class CreateContainerCmdValueTransfersCreateContainerCmdTransferSpecialInlinedMergeArraysClosure17(private val targetGetter: (Any?) -> Any?) : (Any?) -> List<Any?>? {
  override fun invoke(it: Any?): List<Any?>? = (targetGetter(it) as Array<*>?)?.toList()
}
