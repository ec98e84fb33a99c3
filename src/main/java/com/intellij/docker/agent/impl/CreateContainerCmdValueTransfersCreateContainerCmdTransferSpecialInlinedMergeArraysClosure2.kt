/*
 * Copies the target getter's array into a list, so arrayOf("x") gives listOf("x"); null stays
 * null.
 */
package com.intellij.docker.agent.impl

internal class CreateContainerCmdValueTransfersCreateContainerCmdTransferSpecialInlinedMergeArraysClosure2(private val targetGetter: (Any?) -> Any?) : (Any?) -> List<Any?>? {
  override fun invoke(it: Any?): List<Any?>? = (targetGetter(it) as Array<*>?)?.toList()
}
