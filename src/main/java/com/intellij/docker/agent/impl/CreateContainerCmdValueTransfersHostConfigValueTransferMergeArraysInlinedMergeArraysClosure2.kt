/*
 * Reads an array through targetGetter and copies it to a list, passing null through; non-arrays
 * fail the cast.
 */
package com.intellij.docker.agent.impl

class CreateContainerCmdValueTransfersHostConfigValueTransferMergeArraysInlinedMergeArraysClosure2(private val targetGetter: Function1<Any, Any?>) : (Any) -> List<Any?>? {
  override fun invoke(p1: Any): List<Any?>? {
    return (targetGetter(p1) as Array<Any?>?)?.toList()
  }
}
