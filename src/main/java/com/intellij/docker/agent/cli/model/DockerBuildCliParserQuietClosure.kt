/*
 * Applies the parsed quiet flag, which may be null, to a docker-java BuildImageCmd through
 * withQuiet.
 */
package com.intellij.docker.agent.cli.model

import com.github.dockerjava.api.command.BuildImageCmd

internal object DockerBuildCliParserQuietClosure : (BuildImageCmd, Boolean?) -> Unit {
  override fun invoke(buildImageCmd: BuildImageCmd, arg: Boolean?) {
    buildImageCmd.withQuiet(arg)
  }
}
