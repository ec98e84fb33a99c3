/*
 * Copies the source getter's array into a list, so arrayOf("a", "b") gives listOf("a", "b"); null
 * stays null.
 */
package com.intellij.docker.agent.impl

internal class CreateContainerCmdValueTransfersCreateContainerCmdTransferSpecialInlinedMergeArraysClosure(private val sourceGetter: (Any?) -> Any?) : (Any?) -> List<Any?>? {
  override fun invoke(it: Any?): List<Any?>? = (sourceGetter(it) as Array<*>?)?.toList()
}
