package com.intellij.docker.dockerFile

/**
 * The log category of the Dockerfile run-configuration support, which the context-folder detection
 * logs under.
 */
class DockerFileRunConfigurationProducer
