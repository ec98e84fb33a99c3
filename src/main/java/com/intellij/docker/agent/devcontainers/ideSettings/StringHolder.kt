/*
 * Holds one string setting; kotlinx.serialization tags it with a type name, while Jackson writes
 * it as a plain JSON string.
 */
package com.intellij.docker.agent.devcontainers.ideSettings

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonSerializer
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.annotation.JsonSerialize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ide.json.settings.String")
@JsonSerialize(using = StringHolder.Serializer::class)
class StringHolder(override val data: String) : SettingValueHolder {

  object Serializer : JsonSerializer<StringHolder>() {
    override fun serialize(value: StringHolder?, gen: JsonGenerator?, serializers: SerializerProvider?) {
      // Writes only the value, not an object with a "data" field; if the generator is null,
      // nothing is written.
      gen?.writeString(value?.data)
    }
  }
}
