/*
 * Calls the source getter explicitly and copies its array into a list; a null array gives null.
 */
package com.intellij.docker.agent.impl

internal class CreateContainerCmdValueTransfersCreateContainerCmdTransferSpecialInlinedMergeArraysClosure7(private val sourceGetter: (Any?) -> Any?) : (Any?) -> List<Any?>? {
  override fun invoke(it: Any?): List<Any?>? = (sourceGetter.invoke(it) as Array<*>?)?.toList()
}
