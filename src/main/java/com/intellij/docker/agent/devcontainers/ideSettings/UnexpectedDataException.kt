/*
 * Exception with a fixed message and no cause, visible only inside its module.
 */
package com.intellij.docker.agent.devcontainers.ideSettings

internal class UnexpectedDataException : Exception("This type of element is not allowed here")
