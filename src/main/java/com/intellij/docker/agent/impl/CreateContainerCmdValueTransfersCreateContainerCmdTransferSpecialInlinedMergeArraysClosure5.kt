/*
 * Reads an array through the target getter and copies it into a list; a null array gives null.
 */
package com.intellij.docker.agent.impl

internal class CreateContainerCmdValueTransfersCreateContainerCmdTransferSpecialInlinedMergeArraysClosure5(private val targetGetter: (Any?) -> Any?) : (Any?) -> List<Any?>? {
  override fun invoke(it: Any?): List<Any?>? = (targetGetter(it) as Array<*>?)?.toList()
}
