package com.intellij.docker.agent.util

import java.nio.file.attribute.PosixFilePermission

/**
 * The permission bits in Unix mode order: owner, group, others, each read, write, execute (0400 down to 0001).
 */
private val PERMISSION_BITS: List<Pair<PosixFilePermission, Int>> = listOf(
  PosixFilePermission.OWNER_READ to 256,
  PosixFilePermission.OWNER_WRITE to 128,
  PosixFilePermission.OWNER_EXECUTE to 64,
  PosixFilePermission.GROUP_READ to 32,
  PosixFilePermission.GROUP_WRITE to 16,
  PosixFilePermission.GROUP_EXECUTE to 8,
  PosixFilePermission.OTHERS_READ to 4,
  PosixFilePermission.OTHERS_WRITE to 2,
  PosixFilePermission.OTHERS_EXECUTE to 1,
)

object PosixFilePermissionsUtil {
  /**
   * Bits above 0777 (file type, setuid, sticky) are ignored, e.g. 0100644 gives rw-r--r--.
   */
  fun fromUnixMode(mode: Int): Set<PosixFilePermission> =
    PERMISSION_BITS.filter { (_, bit) -> mode and bit != 0 }.mapTo(HashSet()) { it.first }
}

fun Set<PosixFilePermission>.toUnixMode(): Int =
  PERMISSION_BITS.filter { (permission, _) -> permission in this }.sumOf { it.second }
