/*
 * A stateless function object that turns a name-keyed map of service runtimes into the map's
 * values, dropping the string keys.
 */
package com.intellij.docker

import com.intellij.docker.runtimes.ComposeServiceRuntime

/**
 * Exposes the service runtimes of one compose project.
 */
internal object DockerRuntimesManagerComposeServiceRuntimesClosure : (DisposeOnRemoveMap<String, ComposeServiceRuntime>) -> Collection<ComposeServiceRuntime> {
  override fun invoke(receiver0: DisposeOnRemoveMap<String, ComposeServiceRuntime>): Collection<ComposeServiceRuntime> = receiver0.values
}
