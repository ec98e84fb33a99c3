/*
 * Holds a list-of-strings setting, tagged with a type name for kotlinx.serialization and written
 * by Jackson as a bare JSON array.
 */
package com.intellij.docker.agent.devcontainers.ideSettings

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonSerializer
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.annotation.JsonSerialize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ide.json.settings.StringList")
@JsonSerialize(using = StringListHolder.Serializer::class)
class StringListHolder(override val data: List<String>) : SettingValueHolder {

  object Serializer : JsonSerializer<StringListHolder>() {
    override fun serialize(value: StringListHolder?, gen: JsonGenerator?, serializers: SerializerProvider?) {
      // A null holder or null generator writes nothing; an empty list gives [], and items keep
      // their list order.
      value?.data?.let { data ->
        gen?.writeArray(data.toTypedArray(), 0, data.size)
      }
    }
  }
}
