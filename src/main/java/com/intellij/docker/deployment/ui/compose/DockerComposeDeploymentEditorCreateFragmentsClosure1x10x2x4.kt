/*
 * Supplier that calls the editor's getServices on every invocation rather than caching a set.
 */
package com.intellij.docker.deployment.ui.compose

internal class DockerComposeDeploymentEditorCreateFragmentsClosure1x10x2x4(
  val receiver: DockerComposeDeploymentEditor,
) : () -> Set<String> {
  override fun invoke(): Set<String> {
    return receiver.getServices()
  }
}
