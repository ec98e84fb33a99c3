/*
 * Reads a JSON value that is either a single string or an array of strings into a list, so both
 * forms give List<String>. Integer numbers are accepted and kept as their text.
 */
package com.intellij.docker.agent.devcontainers.model

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer

class StringOrStringArrayDeserializer: JsonDeserializer<List<String>>() {
  override fun deserialize(jsonParser: JsonParser, deserializationContext: DeserializationContext): List<String> {
    val items = ArrayList<String>()
    // Branches on the token the parser already sits on, which is the first token of the value.
    when (jsonParser.currentToken) {
      JsonToken.VALUE_STRING,
      JsonToken.VALUE_NUMBER_INT -> {
        items.add(jsonParser.valueAsString)
      }
      JsonToken.START_ARRAY -> {
        // Reads elements until END_ARRAY. Other tokens, such as null or a nested array, go to
        // handleUnexpectedToken.
        while (jsonParser.nextToken() !== JsonToken.END_ARRAY) {
          when (jsonParser.currentToken) {
            JsonToken.VALUE_STRING,
            JsonToken.VALUE_NUMBER_INT -> items.add(jsonParser.valueAsString)
            else -> deserializationContext.handleUnexpectedToken(String::class.java, jsonParser)
          }
        }
      }
      else -> deserializationContext.handleUnexpectedToken(String::class.java, jsonParser)
    }
    return items
  }
}
