package com.intellij.docker.deployment.ui

private const val rootBuilderId = "docker.dockerfile"
