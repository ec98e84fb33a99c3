/*
 * A stateless function object that maps a compose service runtime to its parent application
 * runtime, with one shared instance serving all calls.
 */
package com.intellij.docker

import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.docker.runtimes.ComposeServiceRuntime

internal object DockerRuntimesManagerComposeApplicationRuntimesClosure2 : (ComposeServiceRuntime) -> ComposeApplicationRuntime {
  override fun invoke(receiver0: ComposeServiceRuntime): ComposeApplicationRuntime = receiver0.parent
}
