/*
 * A suspend action whose invoke does nothing and returns at once.
 */
package com.intellij.docker.agent.devcontainers.buildStrategy

// no-op suspend action
internal class DevcontainerBuildStrategyBuildContextClosure : suspend () -> Unit {
  override suspend fun invoke() {
  }
}
