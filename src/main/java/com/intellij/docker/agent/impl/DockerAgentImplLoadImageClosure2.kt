/*
 * Loads an image archive from the given stream into the daemon, then emits a synthetic image tag
 * event so listeners see the change.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.agent.util.execOnIO
import java.io.InputStream

internal class DockerAgentImplLoadImageClosure2(private val agent: DockerAgentImpl, private val stream: InputStream) : ApiTask.Computation<Unit> {
  override suspend fun run() {
    agent.dockerClient.loadImageCmd(stream).execOnIO()
    agent.processSyntheticEvent(DockerEvent.Image.Tag(""))
  }
}
