/*
 * A plain no-argument callback that has the configurable recompute which connection components are
 * available.
 */
package com.intellij.docker.settings

internal class DockerConnectionConfigurableMyDockerExecutableEditorClosure(private val configurable: DockerConnectionConfigurable) : () -> Unit {
  override fun invoke() {
    configurable.updateConnectionComponentsAvailability()
  }
}
