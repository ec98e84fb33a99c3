/*
 * Turns sourceGetter's array result into a new list; null yields null, and a non-array throws
 * ClassCastException.
 */
package com.intellij.docker.agent.impl

class CreateContainerCmdValueTransfersHostConfigValueTransferMergeArraysInlinedMergeArraysClosure(private val sourceGetter: Function1<Any, Any?>) : (Any) -> List<Any?>? {
  override fun invoke(p1: Any): List<Any?>? {
    return (sourceGetter(p1) as Array<Any?>?)?.toList()
  }
}
