/*
 * Holds source metadata; every field is nullable, so any may be absent.
 */
package com.intellij.docker.agent.devcontainers.feautures

data class SourceInfo(
  val name: String?,
  val maintainer: String?,
  val contact: String?,
  val repository: String?,
  val ociReference: String?,
) {}
