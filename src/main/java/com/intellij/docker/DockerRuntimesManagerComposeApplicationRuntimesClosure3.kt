/*
 * A stateless function object that reads the compose project name from a compose application
 * runtime.
 */
package com.intellij.docker

import com.intellij.docker.runtimes.ComposeApplicationRuntime

internal object DockerRuntimesManagerComposeApplicationRuntimesClosure3 : (ComposeApplicationRuntime) -> String {
  override fun invoke(receiver0: ComposeApplicationRuntime): String = receiver0.composeProjectName
}
