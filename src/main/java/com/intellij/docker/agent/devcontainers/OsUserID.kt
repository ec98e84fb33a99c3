/*
 * Pairs an operating-system user ID with its group ID.
 */
package com.intellij.docker.agent.devcontainers

internal data class OsUserID(val uid: Int, val gid: Int)
