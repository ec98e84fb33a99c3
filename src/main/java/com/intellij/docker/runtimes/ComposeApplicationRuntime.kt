package com.intellij.docker.runtimes

/**
 * Docker Compose reads this environment variable as the project name.
 */
private const val COMPOSE_PROJECT_NAME_ENV = "COMPOSE_PROJECT_NAME"
