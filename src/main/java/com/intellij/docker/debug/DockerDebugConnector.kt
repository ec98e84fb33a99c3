package com.intellij.docker.debug

import com.intellij.docker.runtimes.DockerRuntimeWrapper
import com.intellij.remoteServer.runtime.deployment.debug.DebugConnectionData
import com.intellij.remoteServer.runtime.deployment.debug.DebugConnector

/**
 * Debug connector of a Docker deployment: it reads the connection data from the deployed runtime.
 */
abstract class DockerDebugConnector<D : DebugConnectionData> : DebugConnector<D, DockerRuntimeWrapper>()
