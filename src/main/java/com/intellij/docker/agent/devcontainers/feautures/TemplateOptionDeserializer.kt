/*
 * Turns a JSON object of options into a list of TemplateOption, decoding each value separately
 * with the parser's ObjectMapper.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper

internal class TemplateOptionDeserializer : JsonDeserializer<List<TemplateOption>>() {
  override fun deserialize(p: JsonParser?, ctxt: DeserializationContext?): List<TemplateOption> {
    val codec = p?.codec as ObjectMapper
    val node = codec.readTree<JsonNode>(p)
    val result = mutableListOf<TemplateOption>()

    // Options are an object keyed by option name; the key becomes the option's name.
    node.fields().asSequence().forEach {
      val option = codec.readValue(it.value.traverse(), TemplateOption::class.java)
      // Any id read from the value is replaced by the key, so {"color": {...}} gives id "color".
      // List order follows field order, and an empty object gives an empty list.
      result.add(option.copy(id = it.key))
    }

    return result
  }
}
