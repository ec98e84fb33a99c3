/*
 * Wraps a Version as a ComposeVersion; being a data class, equality and hashing follow that
 * version.
 */
package com.intellij.docker.agent.util

data class PodmanComposeVersion(override val version: Version) : ComposeVersion
