/*
 * Copies the target getter's array into a list in the same order; a null array gives null.
 */
package com.intellij.docker.agent.impl

internal class CreateContainerCmdValueTransfersCreateContainerCmdTransferSpecialInlinedMergeArraysClosure14(private val targetGetter: (Any?) -> Any?) : (Any?) -> List<Any?>? {
  override fun invoke(it: Any?): List<Any?>? = (targetGetter(it) as Array<*>?)?.toList()
}
