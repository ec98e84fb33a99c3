/*
 * Bundles what agent objects use to talk to their daemon: the agent, the Docker client with its
 * extension, and the CLI facade.
 */
package com.intellij.docker.agent

import com.fasterxml.jackson.databind.ObjectMapper
import com.github.dockerjava.api.DockerClient
import com.intellij.docker.agent.cli.DockerCliFacade
import java.io.Closeable

/**
 * What agent objects need to reach the daemon of their agent.
 */
interface DockerAgentContext {
  val agent: DockerAgent

  val clientExt: DockerClientExt

  val client: DockerClient

  val cliFacade: DockerCliFacade

  /**
   * Defaults to the extension's mapper, so the two share one mapper unless this is overridden.
   */
  val objectMapper: ObjectMapper get() = clientExt.objectMapper

  /**
   * Being Closeable, the extension is closed by whoever owns it.
   */
  interface DockerClientExt : Closeable {
    val objectMapper: ObjectMapper

    val dockerClient: DockerClient
  }
}
