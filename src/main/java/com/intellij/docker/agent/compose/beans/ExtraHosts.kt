/*
 * Reads a compose extra-hosts value into a list of ExtraHost entries, accepting either a
 * key-to-value mapping or a list form. The mapping read is tried first, and the list read runs
 * only if it throws an IOException.
 */
package com.intellij.docker.agent.compose.beans

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import java.io.IOException

object ExtraHosts {
  class Deserializer : JsonDeserializer<List<ExtraHost>>() {
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): List<ExtraHost> {
      return try {
        val mappings: Map<String, String> = p.readValueAs(object : TypeReference<LinkedHashMap<String, String>>() {})
        mappings.map { ExtraHost(it.key, it.value) }
      }
      catch (e: IOException) {
        // Try list
        p.readValueAs(object : TypeReference<ArrayList<ExtraHost>>() {})
      }
    }
  }
}
