/*
 * Tags an execution environment as a Docker before-run launch and attaches a fresh, incomplete
 * runtime future. Other code reads both back through the static accessors, which give false or
 * null until beforeRun has stored them.
 */
package com.intellij.docker.before

import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.execution.impl.RunConfigurationBeforeRunProviderDelegate
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.util.Key
import java.util.concurrent.CompletableFuture

class DockerBeforeRunEnabler : RunConfigurationBeforeRunProviderDelegate {
  override fun beforeRun(environment: ExecutionEnvironment) {
    // Both checks must pass; otherwise the environment is left untouched.
    if (environment.runProfile.asDockerRunConfiguration() == null || !environment.executor.isDockerCompatible()) return
    environment.putUserData(KEY_IS_FOR_BEFORE_RUN_MARKER, true)
    // The future starts incomplete, and nothing in this class completes it.
    environment.putUserData(KEY_RUNTIME_PROMISE, CompletableFuture<DockerRuntime>())
  }

  companion object {
    private val PREFIX = DockerBeforeRunEnabler::class.qualifiedName

    private val KEY_RUNTIME_PROMISE: Key<CompletableFuture<DockerRuntime>> = Key(
      "$PREFIX:promise")

    private val KEY_IS_FOR_BEFORE_RUN_MARKER: Key<Boolean> = Key(
      "$PREFIX:key")

    @JvmStatic
    fun isDockerBeforeRun(environment: ExecutionEnvironment): Boolean {
      // Tests presence, not value. Only true is ever stored under this key.
      return environment.getUserData(KEY_IS_FOR_BEFORE_RUN_MARKER) != null
    }

    @JvmStatic
    fun getDeploymentPromise(environment: ExecutionEnvironment): CompletableFuture<DockerRuntime>? {
      // Null when beforeRun skipped this environment or has not yet run on it.
      return environment.getUserData(KEY_RUNTIME_PROMISE)
    }
  }
}
