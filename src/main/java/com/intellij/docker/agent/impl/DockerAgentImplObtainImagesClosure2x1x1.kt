/*
 * Suspend function object that inspects one listed Image by its id with an inspect-image command
 * run through execOnIO, yielding the InspectImageResponse; the coroutine scope is ignored.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.InspectImageResponse
import com.github.dockerjava.api.model.Image
import com.intellij.docker.agent.util.execOnIO
import kotlinx.coroutines.CoroutineScope

internal class DockerAgentImplObtainImagesClosure2x1x1(
    private val agent: DockerAgentImpl,
    private val image: Image,
) : suspend (CoroutineScope) -> InspectImageResponse {
  override suspend fun invoke(scope: CoroutineScope): InspectImageResponse =
    agent.dockerClient.inspectImageCmd(image.id)
        .execOnIO()
}
