package com.intellij.docker.settings

/**
 * The empty default lets an instance be created with no arguments.
 */
internal data class ExecCommand(var command: String = "")
