package com.intellij.docker.agent.util

import java.util.Locale

/**
 * The operating system and CPU architecture of the machine the agent runs on.
 */
object Platform {
  private val osName: String = System.getProperty("os.name").lowercase(Locale.ENGLISH)
  private val osVersion: String = System.getProperty("os.version").lowercase(Locale.ENGLISH)

  fun isWindows(): Boolean = osName.startsWith("windows")

  fun isLinux(): Boolean = osName.startsWith("linux")

  fun isUnix(): Boolean = !isWindows()

  /**
   * Compares dotted version numbers part by part, e.g. "10.0" is below "11.0"; on Windows 11 the JVM reports "os.name"
   * "Windows 11" while "os.version" may stay "10.0", so the name is checked as well.
   */
  fun isOsVersionAtLeast(version: String): Boolean {
    val nameVersion = osName.substringAfterLast(' ').takeIf { isWindows() && it.firstOrNull()?.isDigit() == true }
    return listOfNotNull(osVersion, nameVersion).any { compareVersions(it, version) >= 0 }
  }

  private fun compareVersions(a: String, b: String): Int {
    val left = a.split('.', '-').map { it.toIntOrNull() ?: 0 }
    val right = b.split('.', '-').map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(left.size, right.size)) {
      val diff = left.getOrElse(i) { 0 } - right.getOrElse(i) { 0 }
      if (diff != 0) return diff
    }
    return 0
  }

  /**
   * The architecture of the running JVM, null when it is not one of the known ones.
   */
  val arch: Arch? = Arch.fromName(System.getProperty("os.arch"))

  /**
   * CPU architectures with their OCI names ([realName]) and the aliases they are known by.
   */
  enum class Arch(val realName: String, private vararg val aliases: String) {
    X86("386", "i386", "x86", "i486", "i586", "i686"),
    X86_64("amd64", "x86_64", "x86-64", "x64"),
    ARM("arm", "armhf", "armel", "aarch32"),
    ARM64("arm64", "aarch64", "armv8"),
    PPC64LE("ppc64le"),
    S390X("s390x"),
    RISCV64("riscv64");

    /**
     * Normalizes a platform variant the way the OCI platform matching does, e.g. "8" on arm64 is dropped and "7" on arm
     * becomes "v7"; null when the variant is dropped.
     */
    fun normalizeVariant(variant: String?): String? {
      val v = variant?.lowercase(Locale.ENGLISH).orEmpty()
      return when (this) {
        X86_64 -> v.takeIf { it.isNotEmpty() && it != "v1" }
        ARM64 -> when (v) {
          "", "8", "v8", "v8.0" -> null
          else -> if (v.first().isDigit()) "v$v" else v
        }
        ARM -> when (v) {
          "", "7" -> "v7"
          "5", "6", "8" -> "v$v"
          else -> v
        }
        else -> v.ifEmpty { null }
      }
    }

    companion object {
      @JvmStatic
      fun fromName(name: String?): Arch? {
        val lowercase = name?.lowercase(Locale.ENGLISH) ?: return null
        return entries.firstOrNull { lowercase == it.realName || lowercase in it.aliases }
      }

      @JvmStatic
      fun isKnown(name: String): Boolean = fromName(name) != null
    }
  }
}
