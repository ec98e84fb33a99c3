/*
 * Lists the array returned by sourceGetter; a null array gives null, and other non-array values
 * throw ClassCastException.
 */
package com.intellij.docker.agent.impl

class CreateContainerCmdValueTransfersHostConfigValueTransferSpecialInlinedMergeArraysClosure10(private val sourceGetter: Function1<Any, Any?>) : (Any) -> List<Any?>? {
  override fun invoke(p1: Any): List<Any?>? {
    return (sourceGetter(p1) as Array<Any?>?)?.toList()
  }
}
