/*
 * Reads an array through sourceGetter and returns its elements as a new list; a null array returns
 * null.
 */
package com.intellij.docker.agent.impl

class CreateContainerCmdValueTransfersHostConfigValueTransferSpecialInlinedMergeArraysClosure16(private val sourceGetter: Function1<Any, Any?>) : (Any) -> List<Any?>? {
  override fun invoke(p1: Any): List<Any?>? {
    return (sourceGetter(p1) as Array<Any?>?)?.toList()
  }
}
