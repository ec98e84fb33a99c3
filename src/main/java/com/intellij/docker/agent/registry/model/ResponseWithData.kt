/*
 * Generic holder of a list of items under a field named data.
 */
package com.intellij.docker.agent.registry.model

internal data class ResponseWithData<T>(val data: List<T>)
