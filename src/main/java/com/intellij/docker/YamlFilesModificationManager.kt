package com.intellij.docker

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

/**
 * Per-project holder the runtimes manager takes for the compose YAML files it shows.
 */
@Service(Service.Level.PROJECT)
class YamlFilesModificationManager(private val project: Project) {
  companion object {
    @JvmStatic
    fun getInstance(project: Project): YamlFilesModificationManager = project.service()
  }
}
