/*
 * Wraps a tree filter as a runtime predicate, and each call returns applyFilter for the given
 * runtime.
 */
package com.intellij.docker

import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.view.DockerTreeFilter

internal class DockerRuntimesManagerComposeApplicationRuntimesClosure(private val filter: DockerTreeFilter) : (DockerRuntime) -> Boolean {
  override fun invoke(p0: DockerRuntime): Boolean = filter.applyFilter(p0)
}
