/*
 * Fetches a value with sourceGetter and returns it as a list, or null when the getter returns
 * null.
 */
package com.intellij.docker.agent.impl

class CreateContainerCmdValueTransfersHostConfigValueTransferSpecialInlinedMergeArraysClosure(private val sourceGetter: Function1<Any, Any?>) : (Any) -> List<Any?>? {
  override fun invoke(p1: Any): List<Any?>? {
    return (sourceGetter(p1) as Array<Any?>?)?.toList()
  }
}
