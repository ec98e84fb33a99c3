package com.intellij.docker.agent.fix

import com.github.dockerjava.api.model.Bind

/**
 * Parses binds like docker-java's [Bind.parse], but also accepts a Windows host path with a drive letter and either
 * separator ("C:\src:/src", "C:/src:/src"), whose drive colon docker-java takes for a field separator.
 */
object FixedBindParser {
  private val WINDOWS_DRIVE_REGEX = Regex("^[a-zA-Z]:(?=[\\\\/])")

  @JvmStatic
  fun parse(serialized: String): Bind {
    val drive = WINDOWS_DRIVE_REGEX.find(serialized)?.value ?: return Bind.parse(serialized)
    val bind = Bind.parse(serialized.substring(drive.length))
    return Bind(drive + bind.path, bind.volume, bind.accessMode, bind.secMode, bind.noCopy, bind.propagationMode)
  }
}
