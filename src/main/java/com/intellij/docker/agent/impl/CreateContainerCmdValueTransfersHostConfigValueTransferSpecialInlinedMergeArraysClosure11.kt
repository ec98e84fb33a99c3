/*
 * Lists the array from targetGetter, giving null for null; the cast throws when the value is not
 * an array.
 */
package com.intellij.docker.agent.impl

class CreateContainerCmdValueTransfersHostConfigValueTransferSpecialInlinedMergeArraysClosure11(private val targetGetter: Function1<Any, Any?>) : (Any) -> List<Any?>? {
  override fun invoke(p1: Any): List<Any?>? {
    return (targetGetter(p1) as Array<Any?>?)?.toList()
  }
}
