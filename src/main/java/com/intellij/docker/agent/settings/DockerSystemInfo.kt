/*
 * Holds optional operating system name, version and architecture values.
 */
package com.intellij.docker.agent.settings

data class DockerSystemInfo(val os: String?, val osVersion: String?, val arch: String?)
