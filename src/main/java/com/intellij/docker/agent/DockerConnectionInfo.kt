package com.intellij.docker.agent

/**
 * Where a Docker daemon listens, and the folder of its TLS certificates, if any.
 */
data class DockerConnectionInfo(val apiUrl: String, val certificatesPath: String?)
