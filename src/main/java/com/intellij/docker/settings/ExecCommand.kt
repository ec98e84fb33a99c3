/*
 * Holds one mutable command string, which is empty by default.
 */
package com.intellij.docker.settings

data class ExecCommand(var command: String = "")
