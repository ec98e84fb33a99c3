/*
 * Runs the manager's full image refresh as a suspendable action.
 */
package com.intellij.docker

internal class DockerRuntimesManagerClosure4x5(private val manager: DockerRuntimesManager) : suspend () -> Unit {
  override suspend fun invoke() {
    manager.updateImages()
  }
}
