/*
 * Selector function mapping a Docker runtime to its presentable name.
 */
package com.intellij.docker.ui.utils

import com.intellij.docker.runtimes.DockerRuntime

internal object DockerUiUtilsWithNaturalSortingClosure : (DockerRuntime) -> String {
  override fun invoke(runtime: DockerRuntime): String {
    return runtime.presentableName
  }
}
