package com.intellij.docker.remote

import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key

/**
 * Extra container settings of a run configuration that runs on a Docker target; kept as copyable user data under [KEY].
 * Null [runCliOptions] keeps the options of the target.
 */
class DockerContainerSettings {
  var runCliOptions: String? = null

  var volumeBindings: MutableList<DockerVolumeBindingImpl> = mutableListOf()

  var isPublishAllPorts: Boolean = false

  var portBindings: MutableList<DockerPortBindingImpl> = mutableListOf()

  var envVars: MutableList<DockerEnvVarImpl> = mutableListOf()

  companion object {
    @JvmField
    val KEY: Key<DockerContainerSettings> = Key.create("DockerContainerSettings")

    /** The settings of a run configuration that has none of its own: nothing added to the target's container. */
    @JvmStatic
    fun defaultSettings(project: Project): DockerContainerSettings = DockerContainerSettings()
  }
}
