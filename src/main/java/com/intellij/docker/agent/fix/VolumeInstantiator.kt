/*
 * Lets Jackson build a Volume from either a plain JSON string or a JSON object whose "path" entry
 * holds the path. Any other delegate value is passed to a standard instantiator for the Volume
 * type.
 */
package com.intellij.docker.agent.fix

import com.fasterxml.jackson.databind.DeserializationConfig
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JavaType
import com.fasterxml.jackson.databind.deser.ValueInstantiator
import com.fasterxml.jackson.databind.deser.std.StdValueInstantiator
import com.github.dockerjava.api.model.Volume

internal class VolumeInstantiator(
  config: DeserializationConfig,
  type: JavaType,
) : ValueInstantiator.Delegating(StdValueInstantiator(config, type)) {
  override fun canCreateFromString(): Boolean = true

  override fun createFromString(ctxt: DeserializationContext, value: String?): Any {
    // A null string gives a Volume with an empty path instead of an error.
    return Volume(value ?: "")
  }

  override fun canCreateUsingDelegate(): Boolean = true

  override fun getDelegateType(config: DeserializationConfig): JavaType {
    // Declaring Map as the delegate type makes Jackson first read a JSON object into a map and
    // then pass that map to createUsingDelegate.
    return config.typeFactory.constructType(Map::class.java)
  }

  override fun createUsingDelegate(ctxt: DeserializationContext, delegate: Any): Any? {
    return when (delegate) {
      is Map<*, *> -> {
        val rawPath = delegate["path"]
        // A missing or non-string "path" entry, such as {"path": 5}, gives an empty path.
        val path = if (rawPath is String) rawPath else ""
        Volume(path)
      }
      is String -> Volume(delegate)
      else -> super.createUsingDelegate(ctxt, delegate)
    }
  }
}
