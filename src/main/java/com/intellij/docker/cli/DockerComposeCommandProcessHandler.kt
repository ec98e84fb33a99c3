package com.intellij.docker.cli

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.KillableColoredProcessHandler

/**
 * The handler of a started `docker compose` process, built from the command line that started it.
 */
class DockerComposeCommandProcessHandler(process: Process, commandLine: GeneralCommandLine)
  : KillableColoredProcessHandler(process, commandLine)
