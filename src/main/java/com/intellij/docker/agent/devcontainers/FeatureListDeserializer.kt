/*
 * Deserializes a devcontainer features object into a feature set, building one feature for each
 * field from its name and string properties; if that throws, the whole object is mapped again with
 * the generic JSON mapper.
 */
package com.intellij.docker.agent.devcontainers

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonMappingException
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.TextNode
import com.intellij.docker.agent.devcontainers.model.DevcontainerFeature
import com.intellij.docker.agent.devcontainers.model.DevcontainerFeatureSet
import com.intellij.docker.agent.util.mapJsonTo

internal object FeatureListDeserializer : JsonDeserializer<DevcontainerFeatureSet>() {
  override fun deserialize(p: JsonParser, ctxt: DeserializationContext): DevcontainerFeatureSet {
    val node = p.codec.readTree<JsonNode>(p)
    // Arrays, strings and other values that are not objects are rejected before any field is read.
    if (!node.isObject) throw JsonMappingException(p, "Json object is expected")
    return try {
      DevcontainerFeatureSet(node.fields().asSequence().map { deserializeFeature(p, it) }.toList())
    }
    catch (e: Throwable) {
      node.toString().mapJsonTo<DevcontainerFeatureSet>()
    }
  }

  private fun deserializeFeature(p: JsonParser, node: MutableMap.MutableEntry<String, JsonNode>): DevcontainerFeature {
    val name = node.key
    // A string value is shorthand for a version, so "x": "1" yields {version=1}; an object's
    // fields are flattened to their text values.
    val properties = when (node.value) {
      is TextNode -> mapOf("version" to node.value.textValue())
      else -> node.value.fields().asSequence().associate { (k, v) -> k to v.asText() }
    }
    return DevcontainerFeature.extractFrom(p, DevcontainerFeature.JsonModel(name, properties))
  }

}
