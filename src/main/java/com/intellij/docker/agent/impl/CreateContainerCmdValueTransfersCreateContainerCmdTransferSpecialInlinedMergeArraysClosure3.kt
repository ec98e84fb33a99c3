/*
 * Turns a merged list of Volume values into an array and passes it with the target to the setter,
 * returning its result.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.Volume

internal class CreateContainerCmdValueTransfersCreateContainerCmdTransferSpecialInlinedMergeArraysClosure3(private val setter: (Any?, Array<Volume>) -> Any?) : (Any?, List<Volume>) -> Any? {
  override fun invoke(trg: Any?, list: List<Volume>) = setter(trg, list.toTypedArray())
}
