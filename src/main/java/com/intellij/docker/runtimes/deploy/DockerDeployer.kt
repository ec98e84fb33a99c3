package com.intellij.docker.runtimes.deploy

import com.intellij.docker.runtimes.DockerDeferredRuntime
import com.intellij.docker.runtimes.DockerRuntime
import org.jetbrains.annotations.Nls
import java.util.function.Supplier

/**
 * Carries out one deployment: fills the deferred runtime's terminal pipe while deploying and
 * returns the resulting runtime.
 */
interface DockerDeployer<T : DockerRuntime> {
  /**
   * Title of the deployment log tab; null uses the default build log title.
   */
  val tabTitle: Supplier<@Nls String>?
    get() = null

  suspend fun deploy(promise: DockerDeferredRuntime<T>, @Nls displayName: String): T
}
