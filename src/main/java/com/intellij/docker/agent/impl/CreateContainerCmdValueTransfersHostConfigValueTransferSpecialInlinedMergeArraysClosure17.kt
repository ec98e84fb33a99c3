/*
 * Reads an array through targetGetter and returns a list copy, or null; a non-array result fails
 * the cast.
 */
package com.intellij.docker.agent.impl

class CreateContainerCmdValueTransfersHostConfigValueTransferSpecialInlinedMergeArraysClosure17(private val targetGetter: Function1<Any, Any?>) : (Any) -> List<Any?>? {
  override fun invoke(p1: Any): List<Any?>? {
    return (targetGetter(p1) as Array<Any?>?)?.toList()
  }
}
