/*
 * Keeps a per-project set of exec command entries that is saved in the workspace file. Callers
 * read a copy through getCommands, add one command string at a time, or swap in a whole new set.
 * The set holds no duplicate entries, and it keeps its insertion order when it is saved as a list.
 */
package com.intellij.docker.settings

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project
import com.intellij.util.xmlb.annotations.Property
import com.intellij.util.xmlb.annotations.XCollection

@Service(Service.Level.PROJECT)
@com.intellij.openapi.components.State(name = "DockerExecCommands", storages = [(Storage("\$WORKSPACE_FILE\$"))])
class DockerExecCommandsManager private constructor() : PersistentStateComponent<DockerExecCommandsManager.State> {
  private val commands = mutableSetOf<ExecCommand>()

  // Returns a copy, so callers cannot change the stored set through the result.
  fun getCommands() = commands.toSet()

  fun addCommand(command: String) {
    commands.add(ExecCommand(command))
  }

  // Clears first, so entries missing from newCommands are dropped.
  fun refreshCommands(newCommands: Set<ExecCommand>) {
    commands.clear()
    commands.addAll(newCommands)
  }

  data class State(@Property(surroundWithTag = false) @XCollection val commands: MutableList<ExecCommand> = mutableListOf())

  override fun getState() = State(commands.toMutableList())

  // Adds to the current set without clearing, so entries already held stay alongside the loaded
  // ones.
  override fun loadState(state: State) {
    commands.addAll(state.commands)
  }

  companion object {
    fun getInstance(project: Project): DockerExecCommandsManager = project.getService(DockerExecCommandsManager::class.java)
  }
}
