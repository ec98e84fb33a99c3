/*
 * The docker run flag that is appended when all ports are published.
 */
package com.intellij.docker.remote.run.target

internal const val PUBLISH_ALL = "--publish-all"
