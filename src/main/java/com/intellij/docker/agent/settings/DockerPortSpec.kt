package com.intellij.docker.agent.settings

import java.util.HashMap
import java.util.function.BiFunction

data class DockerPortSpec(val rawText: String, val localSpec: LocalPortsSpec, val containerSpec: ContainerPortsSpec) {

  /**
   * True when the container side has exactly one port, or when both sides have the same number of
   * ports.
   */
  fun isRangesMatched(): Boolean = localSpec.matches(containerSpec)

  private fun ensureMatched(): DockerPortSpec {
    if (!isRangesMatched())
      throw IllegalStateException()
    return this
  }

  fun <CONTAINER, LOCAL> toNativeMap(containerFactory: BiFunction<String, Int, CONTAINER>,
                                     localFactory: BiFunction<String, String, LOCAL>): Map<CONTAINER, LOCAL> {
    ensureMatched()
    val result = HashMap<CONTAINER, LOCAL>()
    // With one container port the whole host range goes in as one string, e.g. container 80 with
    // host 8000..8005 gives "8000-8005", or "" when no host port is given.
    if (size(containerSpec.portsRange) == 1) {
      val containerOne = containerSpec.toNativeList(containerFactory)[0]
      val localOne = localFactory.apply(localSpec.hostIP, localSpec.toNativePortRange())
      result[containerOne] = localOne
    }
    else {
      for (i in containerSpec.portsRange) {
        // Matching guarantees a host range of equal size here, so the port is not null. For
        // example, container 80..81 with host 8000..8001 maps 81 to 8000 + 81 - 80 = 8001.
        val nextLocal: LOCAL = localFactory.apply(localSpec.hostIP, localPortFor(i).toString())
        val nextContainer: CONTAINER = containerFactory.apply(containerSpec.protocol, i)
        result[nextContainer] = nextLocal
      }
    }
    return result
  }

  private fun localPortFor(containerPort: Int): Int? {
    ensureMatched()
    return localSpec.portRange?.let { range ->
      range.first + containerPort - containerSpec.portsRange.first
    }
  }

  companion object {
    @JvmStatic
    fun fromRawString(raw: String): DockerPortSpec {
      val parts = raw.split(Regex(":+"))
      return when (parts.size) {
        1 -> {
          DockerPortSpec(raw,
                         LocalPortsSpec.fromString(""),
                         ContainerPortsSpec.fromString(parts[0]))
        }
        2 -> {
          DockerPortSpec(raw,
                         LocalPortsSpec.fromString(parts[0]),
                         ContainerPortsSpec.fromString(parts[1]))
        }
        // Rejoins host and host port so LocalPortsSpec can split them itself.
        3 -> {
          DockerPortSpec(raw,
                         LocalPortsSpec.fromString(parts[0] + ":" + parts[1]),
                         ContainerPortsSpec.fromString(parts[2]))
        }
        else -> {
          // Text with more than two colon runs is rejected.
          throw IllegalArgumentException()
        }
      }
    }

    @JvmStatic
    private fun rangeFromString(range: String): IntRange {
      val parts = range.split("-")
      return when (parts.size) {
        // A single number becomes a one-port range, so "80" gives 80..80. Reversed bounds such as
        // "9-5" give an empty range, whose size is 0.
        1 -> toIntOrIAE(range)..toIntOrIAE(range)
        2 -> toIntOrIAE(parts[0])..toIntOrIAE(parts[1])
        else -> throw IllegalArgumentException()
      }
    }

    private fun toIntOrIAE(value: String): Int =
      try {
        value.trim().toInt()
      }
      catch (e: NumberFormatException) {
        throw IllegalArgumentException(e)
      }

    private fun size(range: IntRange): Int {
      return if (range.isEmpty()) {
        0
      }
      else {
        // Counts both ends, so 80..82 has size 3.
        range.last - range.first + 1
      }
    }
  }

  data class ContainerPortsSpec(val protocol: String, val portsRange: IntRange) {
    fun <PORT> toNativeList(nativeFactory: BiFunction<String, Int, PORT>): List<PORT> {
      return portsRange.map { p ->
        nativeFactory.apply(protocol, p)
      }
    }

    companion object {

      @JvmStatic
      fun fromString(text: String): ContainerPortsSpec {
        val portsAndProtocol = text.split("/")
        // Without a slash the protocol defaults to tcp. With several slashes only the last two
        // segments are used.
        val (ports, protocol) = portsAndProtocol.size.let { s ->
          when (s) {
            1 -> Pair(portsAndProtocol[0], "tcp")
            else -> Pair(portsAndProtocol[s - 2], portsAndProtocol[s - 1])
          }
        }
        return ContainerPortsSpec(protocol, rangeFromString(ports))
      }
    }
  }

  data class LocalPortsSpec(val hostIP: String, val portRange: IntRange?) {
    fun matches(containerSpec: ContainerPortsSpec): Boolean {
      val thatSize = containerSpec.portsRange.let { r ->
        size(r)
      }
      return when (thatSize) {
        // An empty container range never matches.
        0 -> false
        1 -> true
        else -> portRange?.let { r ->
          size(r)
        } ?: 0 == thatSize
      }
    }

    fun toNativePortRange(): String {
      val safeRange = portRange ?: IntRange.EMPTY
      return size(safeRange).let { s ->
        when (s) {
          // When no host range is present, the result is empty text.
          0 -> ""
          1 -> safeRange.first.toString()
          else -> "${safeRange.first}-${safeRange.last}"
        }
      }
    }

    companion object {
      @JvmStatic
      fun fromString(serialized: String): LocalPortsSpec {
        val parts = serialized.split(":")
        return when (parts.size) {
          1 -> {
            // Non-blank text without a dot is read as a port or range, such as "8080". Dotted or
            // blank text is kept as the host with no port.
            val hostIp: String
            val portRange: IntRange?
            if (!serialized.contains('.') && !serialized.isBlank()) {
              // we have only port here
              hostIp = ""
              portRange = rangeFromString(serialized)
            }
            else {
              hostIp = serialized
              portRange = null
            }
            return LocalPortsSpec(hostIp, portRange)
          }
          // "host:ports" form.
          2 -> LocalPortsSpec(parts[0], rangeFromString(parts[1]))
          else -> throw IllegalArgumentException()
        }
      }
    }
  }
}
