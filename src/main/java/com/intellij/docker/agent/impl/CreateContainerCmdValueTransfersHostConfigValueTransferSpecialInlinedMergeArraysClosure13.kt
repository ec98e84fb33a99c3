/*
 * Runs sourceGetter on p1 and returns its array as a new list, or null if the getter returned
 * null.
 */
package com.intellij.docker.agent.impl

class CreateContainerCmdValueTransfersHostConfigValueTransferSpecialInlinedMergeArraysClosure13(private val sourceGetter: Function1<Any, Any?>) : (Any) -> List<Any?>? {
  override fun invoke(p1: Any): List<Any?>? {
    return (sourceGetter(p1) as Array<Any?>?)?.toList()
  }
}
