/*
 * Generic holder of a list of items under a field named results.
 */
package com.intellij.docker.agent.registry.model

internal data class ResponseWithResults<T>(val results: List<T>)
