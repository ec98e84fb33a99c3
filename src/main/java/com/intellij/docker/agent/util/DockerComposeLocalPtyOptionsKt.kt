/*
 * Builds pty options with console mode always switched on.
 */
@file:JvmName("DockerComposeLocalPtyOptionsKt")

package com.intellij.docker.agent.util

/**
 * Passes -1 for both columns and rows.
 */
fun defaultDockerComposePtyOptions(): DockerComposeLocalPtyOptions =
  defaultDockerComposePtyOptions(-1, -1)

fun defaultDockerComposePtyOptions(initialColumns: Int, initialRows: Int): DockerComposeLocalPtyOptions =
  DockerComposeLocalPtyOptions(true, initialColumns, initialRows)
