// Stand-in for the IDE platform's Path helpers: createDirectories and a recursive delete.
package com.intellij.util.io

import java.nio.file.Files
import java.nio.file.Path

fun Path.createDirectories(): Path = Files.createDirectories(this)

fun Path.delete() {
  if (!Files.exists(this, java.nio.file.LinkOption.NOFOLLOW_LINKS)) return
  if (Files.isDirectory(this, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
    Files.list(this).use { children -> children.forEach { it.delete() } }
  }
  Files.delete(this)
}
