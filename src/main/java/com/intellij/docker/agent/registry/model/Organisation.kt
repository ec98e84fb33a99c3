package com.intellij.docker.agent.registry.model

import com.fasterxml.jackson.annotation.JsonAlias

/**
 * A Docker Hub organisation of the user; its name comes from either a "name" or an "orgname" field.
 */
internal data class Organisation(@JsonAlias("orgname") val name: String)
