package com.intellij.docker.agent.progress

import com.github.dockerjava.api.model.ResponseItem

/**
 * A response-item callback whose subclasses show the items on [ttySink] through [ttyHandler].
 */
abstract class DockerCallbackWithTtySink<RI : ResponseItem>(ttySink: TtySink) : ResponseItemCallbackTemplate<RI>() {
  protected val ttyHandler: DockerResponseItemTtyHandler = DockerResponseItemTtyHandler(ttySink)
}
