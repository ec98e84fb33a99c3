/*
 * One parsed ls line, with a symlink target when one is given.
 */
package com.intellij.docker.agent.fs

data class LsEntry(
  val name: String,
  val isDirectory: Boolean,
  val length: Long,
  val lastModified: Long,
  val isSymlink: Boolean,
  val target: String?,
)
