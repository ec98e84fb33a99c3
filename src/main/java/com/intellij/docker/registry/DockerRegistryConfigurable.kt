package com.intellij.docker.registry

/**
 * Compares address, username, passwordSafe and email only; any other fields are ignored.
 */
private fun isConfigEqual(config1: DockerRegistryConfiguration, config2: DockerRegistryConfiguration): Boolean =
  config1.address == config2.address
  && config1.username == config2.username
  && config1.passwordSafe == config2.passwordSafe
  && config1.email == config2.email
