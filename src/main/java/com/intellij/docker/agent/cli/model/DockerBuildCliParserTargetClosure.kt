/*
 * Passes the parsed target name, which may be null, to a docker-java BuildImageCmd through
 * withTarget.
 */
package com.intellij.docker.agent.cli.model

import com.github.dockerjava.api.command.BuildImageCmd

internal object DockerBuildCliParserTargetClosure : (BuildImageCmd, String?) -> Unit {
  override fun invoke(buildImageCmd: BuildImageCmd, arg: String?) {
    buildImageCmd.withTarget(arg)
  }
}
