/*
 * Reads an array through the source getter and copies it into a list; a null array gives null.
 */
package com.intellij.docker.agent.impl

internal class CreateContainerCmdValueTransfersCreateContainerCmdTransferSpecialInlinedMergeArraysClosure4(private val sourceGetter: (Any?) -> Any?) : (Any?) -> List<Any?>? {
  override fun invoke(it: Any?): List<Any?>? = (sourceGetter(it) as Array<*>?)?.toList()
}
