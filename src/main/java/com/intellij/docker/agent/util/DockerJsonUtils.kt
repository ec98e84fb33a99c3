/*
 * Converts objects to and from JSON and reads JSON trees through a shared, lazily built Jackson
 * mapper, and also builds a lenient JSON5-style mapper. Both mappers ignore unknown properties,
 * write map entries sorted by key and register JsonArraySortingModule and the Kotlin module. Each
 * helper takes an optional mapper, so a caller can pass json5Mapper instead.
 */
package com.intellij.docker.agent.util

import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.core.json.JsonReadFeature
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonTypeRef
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import java.io.File

/**
 * Created on first access, then shared by every helper that is not given its own mapper.
 */
private val defaultMapper by lazy {
  ObjectMapper().registerKotlinModule()
    .registerModule(JsonArraySortingModule())
    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    .configure(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS, true)
}

fun <T : Any> T.toJson(mapper: ObjectMapper = defaultMapper): String = mapper.writeValueAsString(this)

fun <T : Any> String.mapJsonTo(type: TypeReference<T>, mapper: ObjectMapper = defaultMapper): T = mapper.readValue(this, type)

/**
 * Takes the target type, generic arguments included (such as List<String>), from the reified type
 * parameter, and always uses the default mapper.
 */
inline fun <reified T : Any> String.mapJsonTo(): T = mapJsonTo(jacksonTypeRef<T>())

fun File.readJsonTree(mapper: ObjectMapper = defaultMapper): JsonNode = mapper.readTree(this)

fun String.readJsonTree(mapper: ObjectMapper = defaultMapper): JsonNode = mapper.readTree(this)

//
//    Allow trailing commas.
//    Allow unquoted property names.
//    Property names can use single quotes.
//    Values can use single quotes.
//    Comments with line and block separators.

fun createJson5Mapper(): ObjectMapper {
  // Beyond the features listed above, the factory also accepts backslash-escaping of any
  // character, non-numeric numbers such as NaN, and numbers like .5.
  val factory = JsonFactory.builder().apply {
    enable(JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES)
    enable(JsonReadFeature.ALLOW_TRAILING_COMMA)
    enable(JsonReadFeature.ALLOW_SINGLE_QUOTES)
    enable(JsonReadFeature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER)
    enable(JsonReadFeature.ALLOW_NON_NUMERIC_NUMBERS)
    enable(JsonReadFeature.ALLOW_JAVA_COMMENTS)
    enable(JsonReadFeature.ALLOW_LEADING_DECIMAL_POINT_FOR_NUMBERS)
  }.build()

  return ObjectMapper(factory)
    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    .configure(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS, true)
    .registerModule(JsonArraySortingModule())
    .registerKotlinModule()
}

val json5Mapper by lazy(::createJson5Mapper)
