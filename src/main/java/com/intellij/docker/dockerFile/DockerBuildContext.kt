/*
 * Groups a build's working directory with its argument and environment maps.
 */
package com.intellij.docker.dockerFile

data class DockerBuildContext(val workingDir: String, val contextArgs: Map<String, String>,
                              val contextEnv: Map<String, String>)
