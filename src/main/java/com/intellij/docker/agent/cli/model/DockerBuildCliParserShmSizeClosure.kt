/*
 * Passes the parsed shared-memory size, which may be null, to a docker-java BuildImageCmd through
 * withShmsize.
 */
package com.intellij.docker.agent.cli.model

import com.github.dockerjava.api.command.BuildImageCmd

internal object DockerBuildCliParserShmSizeClosure : (BuildImageCmd, Long?) -> Unit {
  override fun invoke(buildImageCmd: BuildImageCmd, arg: Long?) {
    buildImageCmd.withShmsize(arg)
  }
}
