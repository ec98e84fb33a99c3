/*
 * A mutable holder for a chosen registry, namespace, repository and tag.
 */
package com.intellij.docker.registry

class DockerRepositoryModel {
  var registry: DockerRegistryConfiguration? = null
  var namespace: String? = null
  var repository: String? = null
  var tag: String? = null
}
