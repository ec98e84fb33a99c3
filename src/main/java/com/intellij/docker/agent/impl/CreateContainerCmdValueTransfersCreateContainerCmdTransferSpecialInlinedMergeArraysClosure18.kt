/*
 * Turns a merged list of ExposedPort values into an array of the same order and passes it with the
 * target to the setter, returning its result.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.ExposedPort

internal class CreateContainerCmdValueTransfersCreateContainerCmdTransferSpecialInlinedMergeArraysClosure18(private val setter: (Any?, Array<ExposedPort>) -> Any?) : (Any?, List<ExposedPort>) -> Any? {
  override fun invoke(trg: Any?, list: List<ExposedPort>) = setter(trg, list.toTypedArray())
}
