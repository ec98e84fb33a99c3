/*
 * Applies the parsed rm flag, which may be null, to a docker-java BuildImageCmd through
 * withRemove.
 */
package com.intellij.docker.agent.cli.model

import com.github.dockerjava.api.command.BuildImageCmd

internal object DockerBuildCliParserRmClosure : (BuildImageCmd, Boolean?) -> Unit {
  override fun invoke(buildImageCmd: BuildImageCmd, arg: Boolean?) {
    buildImageCmd.withRemove(arg)
  }
}
