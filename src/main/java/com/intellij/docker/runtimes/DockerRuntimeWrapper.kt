package com.intellij.docker.runtimes

/**
 * The deployed runtime as handed to a debug connector, which reads the debug connection data from it.
 */
class DockerRuntimeWrapper(val runtime: DockerRuntime)
