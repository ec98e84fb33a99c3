/*
 * Copies the given list into a new array, calls setter with p1 and that array, and returns
 * setter's result.
 */
package com.intellij.docker.agent.impl

class CreateContainerCmdValueTransfersHostConfigValueTransferMergeArraysInlinedMergeArraysClosure3(private val setter: Function2<Any?, Array<Any?>, Any?>) : (Any?, List<Any?>) -> Any? {
  override fun invoke(p1: Any?, p2: List<Any?>): Any? {
    return setter(p1, p2.toTypedArray())
  }
}
