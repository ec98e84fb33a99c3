/*
 * Names the two sources of a deployment: an existing image or a file.
 */
package com.intellij.docker.agent

enum class DockerAgentSourceType {
  IMAGE,
  FILE,
}
