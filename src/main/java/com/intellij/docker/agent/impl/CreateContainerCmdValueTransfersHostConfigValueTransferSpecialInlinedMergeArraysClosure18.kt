/*
 * Builds an Array<String> from the given list and passes it with p1 to setter, whose result is
 * returned.
 */
package com.intellij.docker.agent.impl

class CreateContainerCmdValueTransfersHostConfigValueTransferSpecialInlinedMergeArraysClosure18(private val setter: Function2<Any?, Array<String>, Any?>) : (Any?, List<String>) -> Any? {
  override fun invoke(p1: Any?, p2: List<String>): Any? {
    return setter(p1, p2.toTypedArray())
  }
}
