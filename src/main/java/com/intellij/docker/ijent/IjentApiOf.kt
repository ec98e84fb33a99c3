/*
 * Non-extension form of createIjentApi, which it delegates to for the given container.
 */
package com.intellij.docker.ijent

import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.platform.ijent.IjentPosixApi

internal suspend fun ijentApiOf(container: DockerAgentContainer): IjentPosixApi =
  container.createIjentApi()
