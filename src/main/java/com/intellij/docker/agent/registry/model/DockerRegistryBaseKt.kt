/*
 * Creates a Builder for the addresses, applies the setup lambda to it, then returns the result of
 * build.
 */
@file:JvmName("DockerRegistryBaseKt")

package com.intellij.docker.agent.registry.model

@DockerRegistryDsl
inline fun <N, R, T> registry(addresses: DockerRegistry.Addresses, setup: DockerRegistryBase.Builder<N, R, T>.() -> Unit): DockerRegistryBase<N, R, T> {
  return DockerRegistryBase.Builder<N, R, T>(addresses).apply(setup).build()
}
