@file:JvmName("DockerMainServiceViewContributorKt")

package com.intellij.docker.view

/**
 * Tool window ID used by the root service descriptor. JvmName keeps the Java-visible class name
 * for this file.
 */
const val DOCKER_TOOL_WINDOW_ID: String = "Docker"
