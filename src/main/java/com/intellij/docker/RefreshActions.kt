package com.intellij.docker

import com.intellij.docker.agent.events.DockerEvent

/**
 * Updates the runtimes model for one docker event.
 */
internal class ModelRefreshAction(val event: DockerEvent, val block: suspend () -> Unit)

/**
 * Refreshes the Services tree; runImmediately skips the debounce.
 */
internal class PresentationRefreshAction(val runImmediately: Boolean, val block: suspend () -> Unit)
