/*
 * On a Linux host, runs `id` and parses the numeric user and group IDs from its output into an
 * OsUserID; elsewhere, or if either ID is missing, returns null.
 */
package com.intellij.docker.agent.devcontainers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Group 1 captures the number: "uid=1000(dev)" gives 1000.
 */
private val uidRegex = """uid=(\d+)\((\w+)\)""".toRegex()
private val gidRegex = """gid=(\d+)\((\w+)\)""".toRegex()

private val isLinux = System.getProperty("os.name") == "Linux"

internal suspend fun getOsUserID(): OsUserID? {
  return if (isLinux) {
    val processBuilder = ProcessBuilder("id")
    // The blocking process read runs on the IO dispatcher; output lines are joined with no
    // separator.
    val output = withContext(Dispatchers.IO) {
      val buf = StringBuilder()
      @Suppress("BlockingMethodInNonBlockingContext")
      processBuilder.start().inputReader().lines().forEach { buf.append(it) }
      buf.toString()
    }
    parseOutput(output)
  } else {
    null
  }
}

private fun parseOutput(output: String): OsUserID? {
  val uid = findIdInt(uidRegex, output)
  val gid = findIdInt(gidRegex, output)
  return if (uid != null && gid != null) {
    OsUserID(uid, gid)
  } else {
    null
  }
}

private fun findIdInt(regex: Regex, output: String): Int? {
  val result = regex.find(output) ?: return null
  val (idStr) = result.destructured
  return idStr.toIntOrNull()
}
