/*
 * Wraps a plain list of namespace name strings as one result.
 */
package com.intellij.docker.agent.registry.model

internal data class NamespacesResult(val namespaces: List<String>)
