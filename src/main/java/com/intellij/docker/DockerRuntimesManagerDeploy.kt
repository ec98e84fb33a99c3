/*
 * Selects the given runtime through select(); an argument that is not a DockerRuntime makes the
 * cast throw ClassCastException.
 */
package com.intellij.docker

import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.runtimes.DockerRuntimeBase
import com.intellij.docker.ui.utils.select

suspend fun DockerRuntimesManager.selectRuntime(runtime: DockerRuntimeBase) {
  (runtime as DockerRuntime).select()
}
