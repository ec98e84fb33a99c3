package com.intellij.docker

/**
 * Exposes a map's values; key and value types are not checked.
 */
internal object DockerRuntimesManagerComposeServiceRuntimesClosure : (DisposeOnRemoveMap<*, *>) -> Collection<*> {
  override fun invoke(receiver0: DisposeOnRemoveMap<*, *>): Collection<*> = receiver0.values
}
