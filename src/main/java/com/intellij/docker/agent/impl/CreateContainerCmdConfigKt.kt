/*
 * Normalizes OS and architecture names for platform strings.
 */
@file:JvmName("CreateContainerCmdConfigKt")

package com.intellij.docker.agent.impl

import com.intellij.docker.agent.util.Platform

fun normalizeOS(os: String): String {
  val normalizedOs = os.lowercase()
  // For example, "MacOS" becomes "darwin" and "Linux" becomes "linux".
  return if (normalizedOs == "macos") "darwin" else normalizedOs
}

fun normalizeArch(arch: String, variant: String?): Pair<String, String?> {
  val architecture: Platform.Arch? = Platform.Arch.fromName(arch)
  // Unknown architectures keep their name and variant unchanged. Known ones use the enum's real
  // name and its normalized variant.
  return (architecture?.realName ?: arch) to (architecture?.normalizeVariant(variant) ?: variant)
}
