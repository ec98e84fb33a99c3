/*
 * Adds a JetBrains IDE customizations block to devcontainer.json text while keeping the rest of
 * the text, comments included, as written. addCustomizations parses the text into a model and
 * returns it unchanged if parsing fails or a jetbrains entry already exists. Otherwise it
 * serializes a new block and splices it in over an existing customizations object, over the
 * commented marker line, or just before the last closing brace. Positions come from lenient
 * Jackson token scans of the raw text, so every edit is a plain string splice.
 */
package com.intellij.docker.agent.devcontainers.ideSettings

import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.core.json.JsonReadFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel
import kotlinx.serialization.Serializable

/**
 * A commented-out customizations line; when present it marks where the generated block is placed.
 */
private const val CUSTOMIZATION_MARKER = "// \"customizations\": {},"

internal class DevcontainerIdeConfigManipulator(private val devcontainerJson: String) {

  /**
   * Returns the offset just after the last value inside the root object, where a comma can go. For
   * {"a": "b"}: the string gives 6+1+1=8; the root brace saves 8 and sets 10; at end of input 8 is
   * restored, and the quote check moves it to 9, the final brace.
   */
  private fun findLastObjectOrValue(): Int {
    var textOffset = -1
    var endOfObjectTextOffset = -1
    val parser = createParser(devcontainerJson)
    while (!parser.isClosed) {
      val token = parser.nextToken()
      if (token == null) {
        // At the end of input, prefer the position reached before the last closing object
        if (endOfObjectTextOffset >= 0) textOffset = endOfObjectTextOffset
        break
      }
      when (token) {
        JsonToken.END_OBJECT -> {
          endOfObjectTextOffset = textOffset
          textOffset = parser.tokenLocation.charOffset.toInt() + 1
        }
        JsonToken.END_ARRAY -> {
          textOffset = parser.tokenLocation.charOffset.toInt() + 1
        }
        JsonToken.VALUE_STRING, JsonToken.VALUE_FALSE, JsonToken.VALUE_TRUE, JsonToken.VALUE_NULL,
        JsonToken.VALUE_NUMBER_FLOAT, JsonToken.VALUE_NUMBER_INT -> {
          textOffset = parser.tokenLocation.charOffset.toInt() + parser.textLength + 1

        }
        else -> {}
      }
    }
    parser.close()
    var offset = textOffset
    // Step past the closing quote of a string value
    if (devcontainerJson.substring(offset, offset + 1) == "\"") offset++
    return offset
  }

  /**
   * Finds the first customizations key, then counts object depth from there to its matching
   * closing brace; returns (key offset, brace offset), or null if no object closes after the key.
   */
  private fun findCustomizationSection(): Pair<Int, Int>? {
    val parser = createParser(devcontainerJson)
    var startMarker = -1
    var endMarker = -1
    var openBraces = 0

    while (!parser.isClosed) {
      val token = parser.nextToken() ?: break
      val currentName = parser.currentName
      if (currentName == "customizations" && startMarker == -1) {
        startMarker = parser.tokenLocation.charOffset.toInt()
      }
      if (startMarker < 0) continue
      if (token == JsonToken.START_OBJECT) {
        openBraces++
        continue
      }
      if (token == JsonToken.END_OBJECT) {
        openBraces--
        if (openBraces == 0) {
          endMarker = parser.tokenLocation.charOffset.toInt()
          break
        }
      }
    }
    parser.close()
    return if (startMarker in 0..<endMarker) (startMarker to endMarker) else null
  }

  private fun findCustomizationsMarker(): Pair<Int, Int>? {
    val index = devcontainerJson.indexOf(CUSTOMIZATION_MARKER)
    return if (index >= 0) index to (index + CUSTOMIZATION_MARKER.length) else null
  }

  /**
   * Lenient features let devcontainer.json with comments, trailing commas, single quotes or
   * unquoted names still tokenize.
   */
  private fun createParser(json: String) = JsonFactory().createParser(json).apply {
    enable(JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES.mappedFeature())
    enable(JsonReadFeature.ALLOW_TRAILING_COMMA.mappedFeature())
    enable(JsonReadFeature.ALLOW_SINGLE_QUOTES.mappedFeature())
    enable(JsonReadFeature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER.mappedFeature())
    enable(JsonReadFeature.ALLOW_NON_NUMERIC_NUMBERS.mappedFeature())
    enable(JsonReadFeature.ALLOW_JAVA_COMMENTS.mappedFeature())
    enable(JsonReadFeature.ALLOW_LEADING_DECIMAL_POINT_FOR_NUMBERS.mappedFeature())
  }

  private fun generateCustomizations(
    backend: String,
    plugins: List<String> = emptyList(),
    options: Map<String, SettingValueHolder> = emptyMap()
  ): String {
    // Generate the customizations JSON.
    val ideConfig = DevcontainerCustomizations(
      DevcontainerIdeConfig(
        DevcontainerIntellijIdeConfig(backend, plugins, options)
      )
    )
    // Trimming the outer braces leaves only the customizations member, ready to splice into
    // another object.
    val objectMapper = ObjectMapper().registerKotlinModule().apply { enable(SerializationFeature.INDENT_OUTPUT) }
    return objectMapper.writeValueAsString(ideConfig)
      .trimStart('{')
      .trimEnd('}')
  }

  fun addCustomizations(preferredIde: String): String {
    try {
      val model = DevcontainerJsonModel.fromString(devcontainerJson)
      if (model.customizations?.jetbrains != null) return devcontainerJson
    }
    catch (e: Exception) {
      return devcontainerJson
    }

    // trimEnd drops the trailing newline of the indented output; the leading line break stays.
    val customizations = generateCustomizations(preferredIde).trimEnd()
    // An existing customizations object is replaced whole, other entries included.
    findCustomizationSection()?.let { range ->
      return devcontainerJson.replaceRange(range, customizations)
    }

    return findLastObjectOrValue().takeIf { it >= 0 }?.let { lastTextOffset ->
      if (devcontainerJson.substring(lastTextOffset, lastTextOffset + 1) == ",") return devcontainerJson

      // The comma lets the new member follow the last value; if a comma is already there, the text
      // is returned unchanged.
      val newJsonWithComma = devcontainerJson.insert(lastTextOffset, ",")
      findCustomizationsMarker()?.let { range ->
        return newJsonWithComma.replaceRange(range, "$customizations,")
      }

      // Without a marker, the block goes one character before the last closing brace.
      val lastBracketTextOffset = newJsonWithComma.lastIndexOf("}")
      if (lastBracketTextOffset > 0) {
        return newJsonWithComma.insert(lastBracketTextOffset - 1, "$customizations\n")
      }
      null
    } ?: devcontainerJson
  }

  /**
   * Removes from one character before range.first through range.second inclusive, so for a section
   * the closing brace goes too.
   */
  private fun String.replaceRange(range: Pair<Int, Int>, newContent: String): String {
    val prefix = this.substring(0, range.first - 1)
    val suffix = this.substring(range.second + 1)
    return prefix + newContent + suffix
  }

  private fun String.insert(offset: Int, content: String): String {
    val prefix = this.substring(0, offset)
    val suffix = this.substring(offset)
    return "$prefix$content$suffix"
  }

  /**
   * Jackson writes the property name customizations, the key the trimmed output starts with.
   */
  @Serializable
  data class DevcontainerCustomizations(val customizations: DevcontainerIdeConfig? = null)
}
