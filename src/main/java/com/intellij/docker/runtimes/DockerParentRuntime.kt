/*
 * Exposes the runtimes nested under a runtime as a list.
 */
package com.intellij.docker.runtimes

interface DockerParentRuntime {
  val children: List<DockerRuntime>
}
