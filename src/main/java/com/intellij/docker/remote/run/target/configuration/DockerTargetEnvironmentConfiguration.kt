package com.intellij.docker.remote.run.target.configuration

/**
 * The empty "--entrypoint=" clears the image entrypoint, and "--rm" removes the container on exit.
 */
private val DEFAULT_DOCKER_RUN_CLI_OPTIONS = "--entrypoint= --rm"
