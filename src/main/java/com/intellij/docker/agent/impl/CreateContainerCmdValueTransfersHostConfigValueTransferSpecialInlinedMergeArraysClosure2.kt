/*
 * Applies targetGetter to p1 and returns the resulting array as a list; null stays null and
 * non-arrays throw.
 */
package com.intellij.docker.agent.impl

class CreateContainerCmdValueTransfersHostConfigValueTransferSpecialInlinedMergeArraysClosure2(private val targetGetter: Function1<Any, Any?>) : (Any) -> List<Any?>? {
  override fun invoke(p1: Any): List<Any?>? {
    return (targetGetter(p1) as Array<Any?>?)?.toList()
  }
}
