/*
 * Rewrites Windows drive paths into the /mnt/<drive> form used inside WSL, and holds the UNC
 * prefix that WslPath matches; a private drive-letter check decides which inputs get rewritten.
 */
@file:JvmName("WslUtilsKt")

package com.intellij.docker.agent.util

import java.io.File

/**
 * Fixed once at load: \\wsl.localhost\ when Windows reports version 11.0 or later, otherwise
 * \\wsl$\.
 */
val WSL_PREFIX = if (Platform.isWindows() && Platform.isOsVersionAtLeast("11.0")) "\\\\wsl.localhost\\" else "\\\\wsl$\\"

// Windows paths (C:\Users\...) are mapped to /mnt/<drive>/...; other paths (/var/www...) are returned unchanged
fun winPath2WslPath(path: String): String {
  var result = path
  if (path.toSystemIndependentName().removePrefix("/").let { isWindowsPath(it) }) {
    // C:/Users/dev/wordpress => /mnt/c/Users/dev/wordpress
    val parts = path.toSystemIndependentName().split("/").filter { !it.isBlank() }.toMutableList()
    // Blank segments were filtered out, so "C:/Users//dev" yields "c" here and then
    // "/mnt/c/Users/dev", while "C:" alone gives "/mnt/c/".
    val first = parts.removeFirst().lowercase().removeSuffix(":")
    result = "/mnt/$first/${parts.joinToString("/")}"
  }
  return result
}

private fun isWindowsPath(path: String): Boolean {
  // Accepts "X:" or "X:/..." directly; otherwise, only on Windows, "c/Users" counts when
  // "c:/Users" exists on disk.
  if (path.length < 2 || path[1] != ':' || (path.length != 2 && path[2] != '/') || !path[0].isWindowsDrive()) {
    return Platform.isWindows() &&
           path.length >= 2 &&
           path[1] == '/' &&
           path[0].isWindowsDrive() &&
           File("${path[0]}:${path[1]}${path.substring(2)}").exists()
  }
  return true
}

private fun Char.isWindowsDrive() = this in 'a'..'z' || this in 'A'..'Z'
