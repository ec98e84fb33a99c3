/*
 * Replaces Jackson's serializers for arrays, collection-like and map-like types with ones that
 * sort by string form before writing, and orders bean properties by name. Each replacement ignores
 * the serializer Jackson passes in and writes the JSON structure itself, handing every element or
 * value to the generator's codec through writeObject.
 */
package com.intellij.docker.agent.util

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.BeanDescription
import com.fasterxml.jackson.databind.JsonSerializer
import com.fasterxml.jackson.databind.SerializationConfig
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.databind.ser.BeanPropertyWriter
import com.fasterxml.jackson.databind.ser.BeanSerializerModifier
import com.fasterxml.jackson.databind.ser.std.StdSerializer
import com.fasterxml.jackson.databind.type.ArrayType
import com.fasterxml.jackson.databind.type.CollectionLikeType
import com.fasterxml.jackson.databind.type.MapLikeType
import org.jetbrains.annotations.ApiStatus

/**
 * Serializes arrays, collections and maps with their elements sorted by string form,
 * and bean properties sorted by name, so that the output order is stable.
 */
@ApiStatus.Internal
internal class JsonArraySortingModule : SimpleModule("Json Array Sorting Module") {
  init {
    setSerializerModifier(object : BeanSerializerModifier() {

      override fun modifyArraySerializer(
        config: SerializationConfig,
        valueType: ArrayType,
        beanDesc: BeanDescription,
        serializer: JsonSerializer<*>?,
      ): JsonSerializer<*>? {
        // The serializer Jackson would otherwise use is dropped; this one writes a plain JSON
        // array.
        return object : StdSerializer<Array<Any>>(Array<Any>::class.java, false) {
          override fun serialize(value: Array<Any>, gen: JsonGenerator, provider: SerializerProvider) {
            // Sorting is by toString, not numeric order: [9, 10] is written as [10, 9] because
            // "10" < "9". sortedBy is stable, so elements with equal strings keep their input
            // order.
            val sortedValue = value.sortedBy { it.toString() }
            gen.writeStartArray()
            for (element in sortedValue) {
              // writeObject sends the element back through the generator's codec, so nested values
              // are serialized by that codec.
              gen.writeObject(element)
            }
            gen.writeEndArray()
          }
        }

      }

      override fun modifyCollectionLikeSerializer(
        config: SerializationConfig,
        valueType: CollectionLikeType,
        beanDesc: BeanDescription,
        serializer: JsonSerializer<*>?,
      ): JsonSerializer<*> {
        return object : StdSerializer<List<*>>(List::class.java, false) {
          override fun serialize(value: List<*>, gen: JsonGenerator, provider: SerializerProvider) {
            // A null element sorts under the string "null" rather than failing.
            val sortedValue = value.sortedBy { it.toString() }
            gen.writeStartArray()
            for (element in sortedValue) {
              gen.writeObject(element)
            }
            gen.writeEndArray()
          }
        }
      }

      override fun modifyMapLikeSerializer(
        config: SerializationConfig,
        valueType: MapLikeType,
        beanDesc: BeanDescription,
        serializer: JsonSerializer<*>?,
      ): JsonSerializer<*> {
        return object : StdSerializer<Map<*, *>>(Map::class.java, false) {
          override fun serialize(value: Map<*, *>, gen: JsonGenerator, provider: SerializerProvider) {
            // Keys are compared as strings, so the keys 2 and 10 come out as "10" then "2".
            val sortedEntries = value.entries.sortedBy { it.key.toString() }
            gen.writeStartObject()
            for ((key, data) in sortedEntries) {
              // The key's toString becomes the JSON field name, so a null key is written as
              // "null".
              gen.writeFieldName(key.toString())
              gen.writeObject(data)
            }
            gen.writeEndObject()
          }
        }
      }

      override fun orderProperties(
        config: SerializationConfig,
        beanDesc: BeanDescription,
        beanProperties: MutableList<BeanPropertyWriter>?,
      ): MutableList<BeanPropertyWriter> {
        // Properties are ordered by JSON name; when Jackson passes no list, the default ordering
        // is used.
        return beanProperties?.sortedBy { it.name }?.toMutableList() ?:
               super.orderProperties(config, beanDesc, beanProperties)
      }
    })
  }
}
