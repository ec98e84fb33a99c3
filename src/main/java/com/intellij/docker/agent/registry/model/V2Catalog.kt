/*
 * Holds a catalog response as the list of repository names.
 */
package com.intellij.docker.agent.registry.model

internal data class V2Catalog(
  val repositories: List<String>
)
