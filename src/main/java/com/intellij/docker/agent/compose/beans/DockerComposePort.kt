/*
 * Models one port mapping of a compose service and converts it between the short string form, the
 * long object form and a typed value. Jackson builds it from a string through the string
 * constructor or from an object through the host_ip/target/published/protocol constructor. Both
 * paths end in the primary constructor, and getStringValue writes every instance back as the short
 * string. Port ranges are kept as IntRange, with a single port stored as n..n, and the companion
 * helpers parse and print them.
 */
package com.intellij.docker.agent.compose.beans

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonValue
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import java.util.Locale
import java.util.Objects
import kotlin.jvm.JvmStatic

/**
 * Representation of a single port mapping present in docker-compose file.
 *
 * Examples of possible values:
 *   - "ABC:1600:2000/tcp" -> DockerComposePort(hostAddress="ABC", hostPort=1600..1600, containerPort=2000..2000, Protocol.TCP)
 *   - "1600:1610-1612" -> DockerComposePort(hostAddress=null, hostPort=1600..1600, containerPort=1610..1612, Protocol.TCP)
 *   - "1611-1612" -> DockerComposePort(hostAddress=null, hostPort=null, containerPort=1611..1612, Protocol.TCP)
 */
data class DockerComposePort(
  var hostAddress: String? = null,
  var hostPort: IntRange? = null,
  var containerPort: IntRange? = null,
  var protocol: Protocol = Protocol.TCP,
) {

  /**
   * Overload for single ports with the default protocol; it delegates to the four-argument Int
   * form.
   */
  constructor(hostAddress: String? = null,
              hostPort: Int? = null,
              containerPort: Int? = null) : this(hostAddress, hostPort, containerPort, Protocol.DEFAULT)

  /**
   * Turns each single port into a one-element range, so 8080 becomes 8080..8080; a null port stays
   * null.
   */
  constructor(hostAddress: String? = null,
              hostPort: Int? = null,
              containerPort: Int? = null,
              protocol: Protocol = Protocol.DEFAULT) : this(hostAddress,
                                                            hostPort?.rangeTo(hostPort),
                                                            containerPort?.rangeTo(containerPort), protocol)

  /**
   * Parses the short syntax from right to left. The text after the first '/' is the protocol, the
   * last colon piece is the container port, the one before it the host port, and the one before
   * that the host address. Passing null as IntRange? selects the primary constructor rather than
   * the Int? overloads. Example: "ABC::8080/udp" gives protocol UDP and the pieces "ABC", "" and
   * "8080", so containerPort is 8080..8080, hostPort stays null and hostAddress is "ABC".
   */
  @JsonCreator
  constructor(stringValue: String) : this(null, null as IntRange?, null, Protocol.DEFAULT) {
    // Splitting the protocol
    val slashSplit = stringValue.split("/", limit = 2)
    try {
      // A missing protocol means TCP. An unknown name makes fromJson throw, and the error is
      // rethrown with the whole input in its message.
      protocol = slashSplit.getOrNull(1)?.let { Protocol.fromJson(it) } ?: Protocol.TCP
    }
    catch (e: IllegalArgumentException) {
      throw IllegalArgumentException("Invalid format of the docker-compose port value: $stringValue")
    }
    // Splitting the address and ports
    val split = slashSplit[0].split(":")
    // More than three colon pieces, as in "a:1:2:3", are rejected.
    if (split.isEmpty() || split.size > 3) {
      throw IllegalArgumentException("Invalid format of the docker-compose port value: $stringValue")
    }
    containerPort = parsePortRange(split[split.size - 1])
    // An empty host piece, as in "ABC::8080", leaves hostPort null so parsePortRange is never
    // given empty text.
    if (split.size > 1) hostPort = split[split.size - 2].takeIf { it.isNotEmpty() }?.let { parsePortRange(it) }
    if (split.size > 2) hostAddress = split[split.size - 3]
  }

  /**
   * Long syntax: published becomes hostPort and target becomes containerPort. A missing protocol
   * becomes the default.
   */
  @JsonCreator
  constructor(
    @JsonProperty("host_ip") hostIp: String?,
    @JsonProperty("target") @JsonDeserialize(using = IntOrIntRangeDeserializer::class) target: IntRange,
    @JsonProperty("published") @JsonDeserialize(using = IntOrIntRangeDeserializer::class) published: IntRange?,
    @JsonProperty("protocol") protocol: Protocol?,
    @JsonProperty("mode") mode: String?, // mode is not currently supported by intellij
  ) : this(hostIp, published, target, protocol ?: Protocol.DEFAULT)

  /**
   * Builds the short form from left to right. Example: hostAddress "ABC", no hostPort,
   * containerPort 8080 and UDP give "ABC", then "ABC:", then "ABC::8080", then "ABC::8080/udp".
   */
  @JsonValue
  fun getStringValue(): String {
    val result = StringBuilder(hostAddress ?: "")
    if (hostPort != null) {
      result.appendPiece(toPortRangeString(hostPort!!))
    }
    else if (result.isNotEmpty()) {
      result.appendPiece("") // If we have an address, then we can have a ["IP::containerPort"] pattern
    }
    result.appendPiece(toPortRangeString(containerPort!!))
    // TCP is omitted, so "8080/tcp" is written back as "8080".
    if (protocol != Protocol.DEFAULT) result.appendPiece(protocol.name.lowercase(Locale.getDefault()), '/')
    return result.toString()
  }

  /**
   * Compares the same four properties that hashCode hashes, so equal ports hash alike.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other.javaClass) return false
    other as DockerComposePort
    return hostAddress == other.hostAddress
           && hostPort == other.hostPort
           && containerPort == other.containerPort
           && protocol == other.protocol
  }

  override fun hashCode(): Int = Objects.hash(hostAddress, hostPort, containerPort, protocol)

  enum class Protocol {
    TCP,
    UDP;

    /**
     * Jackson will use this method to produce a JSON representation of this enum value.
     */
    @JsonValue
    fun toJson(): String = name.lowercase(Locale.getDefault())

    companion object {
      val DEFAULT = TCP

      @JvmStatic
      @JsonCreator
      fun fromJson(value: String): Protocol {
        // Trimming and upper-casing map both " udp " and "UDP" to UDP; any other name throws
        // IllegalArgumentException from valueOf.
        return valueOf(value.trim().uppercase(Locale.getDefault()))
      }
    }
  }

  companion object {

    /**
     * Reads "n" as n..n and "a-b" as a..b, splitting at the first '-'; non-numeric text throws
     * NumberFormatException.
     */
    fun parsePortRange(value: String): IntRange {
      val indexOf = value.indexOf('-')
      if (indexOf == -1) {
        return value.toInt().rangeTo(value.toInt())
      }
      else {
        return value.substring(0, indexOf).toInt().rangeTo(value.substring(indexOf + 1).toInt())
      }
    }

    fun toPortRangeString(portRange: IntRange): String {
      val start = portRange.first
      val end = portRange.last
      // Inverse of parsePortRange: 8080..8080 prints "8080" and 1610..1612 prints "1610-1612".
      return if (start == end) start.toString() else "$start-$end"
    }

    /**
     * The separator is added only after existing text, so the first piece gets no leading colon.
     */
    private fun StringBuilder.appendPiece(piece: String, separator: Char = ':'): StringBuilder {
      return if (isEmpty()) append(piece)
      else append(separator).append(piece)
    }

  }

  /**
   * Uses the current token's text: digits alone give n..n, and "start-end" gives start..end. A
   * null parser yields null.
   */
  private class IntOrIntRangeDeserializer : JsonDeserializer<IntRange>() {
    override fun deserialize(p: JsonParser?, ctxt: DeserializationContext?): IntRange? {
      val value = p?.text ?: return null
      return if (value.matches(Regex("\\d+"))) {
        val it = value.toInt()
        IntRange(it, it)
      }
      else {
        // Text that has no '-' gives a single piece, so the two-part destructuring throws.
        val list = value.split("-")
        val (start, end) = list
        IntRange(start.toInt(), end.toInt())
      }
    }
  }

}
