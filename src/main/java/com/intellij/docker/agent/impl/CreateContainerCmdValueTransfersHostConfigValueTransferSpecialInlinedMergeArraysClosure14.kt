/*
 * Runs targetGetter on p1 and copies the returned array into a list; a null result passes through
 * as null.
 */
package com.intellij.docker.agent.impl

class CreateContainerCmdValueTransfersHostConfigValueTransferSpecialInlinedMergeArraysClosure14(private val targetGetter: Function1<Any, Any?>) : (Any) -> List<Any?>? {
  override fun invoke(p1: Any): List<Any?>? {
    return (targetGetter(p1) as Array<Any?>?)?.toList()
  }
}
