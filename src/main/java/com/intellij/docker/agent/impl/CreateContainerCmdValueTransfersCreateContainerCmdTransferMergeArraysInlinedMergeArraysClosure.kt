/*
 * Turns the array from the source getter into a list, or returns null when the getter returns
 * null.
 */
package com.intellij.docker.agent.impl

internal class CreateContainerCmdValueTransfersCreateContainerCmdTransferMergeArraysInlinedMergeArraysClosure(private val sourceGetter: (Any?) -> Any?) : (Any?) -> List<Any?>? {
  override fun invoke(it: Any?): List<Any?>? = (sourceGetter(it) as Array<*>?)?.toList()
}
