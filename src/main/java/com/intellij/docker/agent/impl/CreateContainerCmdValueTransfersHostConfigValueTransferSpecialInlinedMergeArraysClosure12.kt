/*
 * Copies a list of Device values into an Array<Device> and passes it, with p1, to setter,
 * returning setter's result unchanged.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.Device

class CreateContainerCmdValueTransfersHostConfigValueTransferSpecialInlinedMergeArraysClosure12(private val setter: Function2<Any?, Array<Device>, Any?>) : (Any?, List<Device>) -> Any? {
  override fun invoke(p1: Any?, p2: List<Device>): Any? {
    return setter(p1, p2.toTypedArray())
  }
}
