/*
 * Builds image references by walking up from tag to repository to namespace, joining the parts
 * with a slash and a colon.
 */
@file:JvmName("DockerRegistryKt")

package com.intellij.docker.agent.registry.model

import com.intellij.docker.agent.util.nullize
import com.intellij.docker.agent.util.withStringBefore

val DockerRegistry.Namespace.fullPath: String get() {
  val prefix = registry.addresses.registryAddress.address
  // A name that nullize turns into null adds no suffix, so the path is just the registry address.
  val suffix = name.nullize()?.withStringBefore("/") ?: ""
  return prefix + suffix
}

val DockerRegistry.Repository.fullPath: String get() {
  return namespace.fullPath + "/" + name
}

val DockerRegistry.Tag.fullPath: String get() {
  return repository.fullPath + ":" + name
}
