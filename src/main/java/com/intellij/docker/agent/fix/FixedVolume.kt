/*
 * Adds an ObjectMapper extension that registers a module so Volume values are built by
 * VolumeInstantiator. It affects only reads made after the call.
 */
package com.intellij.docker.agent.fix

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.module.SimpleModule
import com.github.dockerjava.api.model.Volume

private const val ID = "FixedVolumeDeserialization_IDEA260102_"

fun ObjectMapper.withFixedVolumeDeserialization() {
  val mod = SimpleModule(ID)

  // The instantiator is built from this mapper's own deserialization config and its resolved type
  // for Volume.
  mod.addValueInstantiator(Volume::class.java, VolumeInstantiator(deserializationConfig, constructType(Volume::class.java)))

  registerModule(mod)
}
