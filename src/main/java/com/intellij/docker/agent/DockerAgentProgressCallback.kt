package com.intellij.docker.agent

/**
 * Receives the progress of a long operation such as a pull or a push. A total of 0 means the size is
 * unknown.
 */
interface DockerAgentProgressCallback {
  fun step(status: String?, current: Long, total: Long)

  fun succeeded(message: String?)

  fun failed(message: String)
}
