package com.intellij.docker

import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.components.PathMacroManager
import com.intellij.openapi.project.Project

fun DockerCloudConfiguration.createPathMapper(project: Project? = null): DockerAgentPathMapper {
  return DockerAgentPathMapperImpl(project, this)
}

internal fun getPathMacroManager(project: Project?): PathMacroManager? {
  // Falls back to the application-level manager when no project is given, and returns null if no
  // application exists.
  val manager: ComponentManager = (project ?: ApplicationManager.getApplication()) ?: return null
  return PathMacroManager.getInstance(manager)
}
