/*
 * Turns a list of strings into an Array<String> and gives it, with p1, to setter, returning
 * setter's result.
 */
package com.intellij.docker.agent.impl

class CreateContainerCmdValueTransfersHostConfigValueTransferSpecialInlinedMergeArraysClosure15(private val setter: Function2<Any?, Array<String>, Any?>) : (Any?, List<String>) -> Any? {
  override fun invoke(p1: Any?, p2: List<String>): Any? {
    return setter(p1, p2.toTypedArray())
  }
}
