/*
 * Jackson deserializer that reads a JSON object into a map of setting holders. Scalar values
 * become strings, and string arrays become string lists. Any other value throws
 * UnexpectedDataException.
 */
package com.intellij.docker.agent.devcontainers.ideSettings

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.JsonNodeType

internal object SettingsMapDeserializer : JsonDeserializer<Map<String, SettingValueHolder>>() {

  override fun deserialize(p: JsonParser?, ctxt: DeserializationContext?): Map<String, SettingValueHolder> {
    // Reads the whole value as a tree. A null parser or codec yields null, which falls through to
    // the empty map.
    val node: JsonNode? = p?.codec?.readTree(p)
    return when {
      node != null && node.isObject -> {
        val result = mutableMapOf<String, SettingValueHolder>()
        val fieldNames = node.fieldNames()
        while (fieldNames.hasNext()) {
          val name = fieldNames.next()
          val value = node.get(name)
          when (value.nodeType) {
            // Numbers and booleans are kept as their text, so true becomes "true" and 8 becomes
            // "8".
            JsonNodeType.STRING, JsonNodeType.BOOLEAN, JsonNodeType.NUMBER -> {
              result[name] = StringHolder(value.asText())
            }
            JsonNodeType.ARRAY -> {
              val listValue = arrayListOf<String>()
              // Every element must be a string: ["a", 1] throws, while [] gives an empty list.
              value.forEach { if (it.isTextual) listValue.add(it.asText()) else throw UnexpectedDataException() }
              result[name] = StringListHolder(listValue)
            }
            else -> throw UnexpectedDataException()
          }
        }
        result
      }
      else -> mapOf()
    }
  }

}
