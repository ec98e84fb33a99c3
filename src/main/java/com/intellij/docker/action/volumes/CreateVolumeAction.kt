/*
 * Creates a Docker volume from a volumes group selected in the services view. The action is
 * visible only when that group can be resolved. When run, it walks from the group through its
 * context and agent to the Docker client, stopping quietly if any link is null. It then lists the
 * existing volume names and opens a command-line style dialog with a single `--name` field checked
 * against those names. If the dialog returns options, it sends a create-volume command.
 */
package com.intellij.docker.action.volumes

import com.intellij.docker.action.DockerRuntimeAsyncAction
import com.intellij.docker.agent.util.execOnIO
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.staticTextWithLabel
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.components.JBTextField
import com.intellij.util.text.nullize

class CreateVolumeAction : DockerRuntimeAsyncAction() {

  override fun update(e: AnActionEvent) {
    // Only visibility is toggled here; when the target is not a volumes group the action is hidden
    // rather than greyed out.
    e.presentation.isVisible = getVolumesGroup(e) != null
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override suspend fun actionPerformed(e: AnActionEvent, project: Project) {
    val group = getVolumesGroup(e) ?: return
    val context = group.context ?: return
    val agent = context.agent ?: return
    val client = agent.dockerClient
    val cmd = client.listVolumesCmd()
    val listResponse = cmd.execOnIO()
    // The names are captured once before the dialog opens, so the duplicate check compares against
    // this snapshot and not against volumes created afterwards.
    val volumesList = listResponse.volumes.map { it.name }
    val options = FragmentedDialog.Commandline(
      e.project,
      DockerBundle.message("CreateVolumeAction.dialog.title"),
      COMMAND,
      CreateVolumeOptions(),
      null,
      null,
      DockerBundle.message("CreateVolumeAction.dialog.popup.title"),
      null,
      null,
      "org.jetbrains.docker.engine/reference/commandline/volume_create/"
    ) {
      staticTextWithLabel<CreateVolumeOptions, JBTextField>(JBTextField(), "--name") {
        emptyText = DockerBundle.message("CreateVolumeAction.dialog.name.field.empty.text")
        apply = { c, s -> s.name = (c.component as JBTextField).text }
        init = { c, s -> (c.component as JBTextField).text = s.name }
        // Only an exact match with an existing name is rejected; a null or blank name passes
        // validation.
        validation = { _, s ->
          val name = s.name
          if (name != null && volumesList.contains(name)) {
            ValidationInfo(DockerBundle.message("CreateVolumeAction.dialog.name.field.validation.already.exists"))
          }
          else {
            null
          }
        }
      }
    }.showAndGet() ?: return
    val createCmd = client.createVolumeCmd()
    // `nullize(true)` also treats whitespace-only text as null, so input such as "  " creates the
    // volume with no name set instead of a blank one.
    if (options.name.nullize(true) != null) {
      createCmd.withName(options.name)
    }
    createCmd.execOnIO()
  }

  private data class CreateVolumeOptions(
    var name: String? = null,
  )

  private fun getVolumesGroup(e: AnActionEvent): DockerGroupRuntime.VolumesGroup? {
    /**
     * The safe cast yields null when no target of that type is found, which hides the action and
     * aborts `actionPerformed`.
     */
    return ServiceViewActionUtils.getTarget(e, DockerGroupRuntime.VolumesGroup::class.java) as? DockerGroupRuntime.VolumesGroup
  }

  companion object {
    @NlsSafe
    private const val COMMAND = "docker volume create"
  }
}
