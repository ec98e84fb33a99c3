/*
 * Describes a container device request and builds one from a comma-separated spec. fromString
 * creates an empty Impl and lets initFromString fill its private lists and map from the pieces
 * that parseCsv returns. The public properties return copies, so only parsing and
 * withImplicitCapability change that state.
 */
package com.intellij.docker.agent.settings

import kotlin.jvm.JvmStatic

interface DockerDeviceRequest {
  val count: Int
  val driver: String?
  val deviceIds: List<String>
  val capabilities: List<List<String>>
  val options: Map<String, String>

  /**
   * count defaults to -1, the same value parseCount gives for "all".
   */
  class Impl(
    override var count: Int = -1,
    override var driver: String? = null
  ) : DockerDeviceRequest {
    private val _deviceIds = mutableListOf<String>()
    override val deviceIds: List<String>
      get() = _deviceIds.toList()

    private val _capabilities = mutableListOf<String>()
    // Capabilities are exposed as a list of groups, and Impl always returns exactly one group
    // holding every capability.
    override val capabilities: List<List<String>>
      get() = listOf(_capabilities.toList())

    private val _options = mutableMapOf<String, String>()
    override val options: Map<String, String>
      get() = _options.toMap()

    // Adds the capability only once, so repeated calls leave a single entry, and returns the same
    // object.
    fun withImplicitCapability(implicit: String): DockerDeviceRequest {
      if (!_capabilities.contains(implicit)) {
        _capabilities.add(implicit)
      }
      return this
    }

    companion object {
      const val COUNT = "count"

      /**
       * Creates a new object from a string like
       * `[driver=nvidia][,count=2][,capabilities=a,b,c][,device=x,y,z]`
       */
      @JvmStatic
      fun fromString(text: String): Impl {
        return Impl().apply{ initFromString(text) }
      }

      /**
       * "all" maps to -1 and "2" maps to 2; any other text, including an empty piece, raises
       * IllegalArgumentException.
       */
      private fun parseCount(piece: String): Int {
        return try {
          if (piece == "all") {
            -1
          }
          else {
            piece.toInt()
          }
        }
        catch (ignored: NumberFormatException) {
          throw IllegalArgumentException("count must be an integer: $piece")
        }
      }

      /**
       * A piece without '=' is stored under the empty key, and a later duplicate key overwrites an
       * earlier one.
       */
      private fun parseAsMap(value: String): Map<String, String> {
        val result = mutableMapOf<String, String>()
        for (piece in value.split(",")) {
          val keyAndValue = piece.split("=", limit = 2)
          val pair = if (keyAndValue.size == 1) {
            "" to keyAndValue[0]
          }
          else {
            keyAndValue[0] to keyAndValue[1]
          }
          result[pair.first] = pair.second
        }
        return result
      }

      /**
       * Splits at commas outside double quotes and strips the surrounding quotes, e.g.
       * driver=nvidia,"capabilities=gpu,utility" yields driver=nvidia and
       * capabilities=gpu,utility.
       */
      fun String.parseCsv(): List<String> {
        val quote = "\""
        val result = mutableListOf<String>()
        val builder = StringBuilder()
        var inQuotes = false
        for (nextChar in this) {
          if (nextChar == quote[0]) {
            inQuotes = !inQuotes
            builder.append(nextChar)
          }
          else if (nextChar == ',' && !inQuotes) {
            result += builder.toString().removeSurrounding(quote)
            builder.clear()
          }
          else {
            builder.append(nextChar)
          }
        }
        // An unclosed quote is closed here so removeSurrounding still strips the opening one: "a,b
        // becomes a,b.
        if (inQuotes) {
          builder.append(quote)
        }
        if (builder.isNotEmpty()) {
          result += builder.toString().removeSurrounding(quote)
        }
        return result
      }
    }

    private fun initFromString(text: String) {
      val alreadySeen = mutableListOf<String>()
      for (nextPiece in text.parseCsv()) {
        val keyAndValue = nextPiece.split("=", limit = 2)
        assert(keyAndValue.isNotEmpty())
        val pair = if (keyAndValue.size == 1) {
          // A bare piece is the count, and it is validated here before the duplicate check runs.
          COUNT to keyAndValue[0].also { parseCount(it) }
        }
        else {
          keyAndValue[0] to keyAndValue[1]
        }

        val (key, value) = pair
        // Rejects a repeated key, including a bare count combined with count=....
        if (alreadySeen.contains(key)) {
          throw IllegalArgumentException("request key $key can be specified only once")
        }
        alreadySeen += key

        // The capabilities and device lists are split on plain commas, so a list with several
        // entries must be quoted within the whole spec.
        when (key) {
          "driver" -> driver = value
          COUNT -> count = parseCount(value)
          "capabilities" -> _capabilities.addAll(value.split(","))
          "device" -> _deviceIds.addAll(value.split(","))
          "options" -> _options.putAll(parseAsMap(value))
          else -> throw IllegalArgumentException("unexpected key $key in '$nextPiece'")
        }
      }

      // With neither a count nor device ids, one device is requested; with device ids but no
      // count, count stays -1.
      if (!alreadySeen.contains(COUNT) && _deviceIds.isEmpty()) {
        count = 1
      }
    }
  }
}
