/*
 * Commits a Docker container to a new image from the service view. doPerformAction reads the
 * container's platform from its inspect JSON. When the IDE runs on Windows and the selected
 * container is a running Windows container, it first offers to stop the container, then opens the
 * commit dialog. The dialog parses "name[:tag]" text into an ImageName and checks it against
 * regexes and the names of images already known to the runtimes manager. On OK it builds a commit
 * command with repository and tag and runs it through execOnIO.
 */
package com.intellij.docker.action.containers

import com.github.dockerjava.api.DockerClient
import com.intellij.core.CoreBundle
import com.intellij.docker.agent.util.execOnIO
import com.intellij.docker.agent.util.mapJsonTo
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogCommandlineBuilder
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.staticTextWithLabel
import com.intellij.docker.utils.awaitOnIO
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.SystemInfo
import com.intellij.ui.UIBundle
import com.intellij.ui.components.JBTextField
import com.intellij.util.text.nullize
import com.intellij.util.ui.UIUtil
import java.util.concurrent.Future

class CommitContainerAction : ContainerActionBase() {
  /**
   * Mutable holder that the dialog's apply callback fills from the text field and that showAndGet
   * hands back.
   */
  private data class ImageName(
    var name: String = "",
    var tag: String? = null,
  ) {
    /**
     * A null tag is shown as ":latest", so "app" with a null tag gives "app:latest", the form
     * compared with existing image names.
     */
    val fullName: String
      get() = name + (tag?.let { ":$it" } ?: ":latest")
  }

  companion object {
    @NlsSafe
    private const val COMMAND = "docker commit"

    /**
     * Accepts one or more segments of letters, digits, underscores or hyphens, each optionally
     * followed by one slash. "team/app" matches, "team//app" and "a.b" do not; "team/" also
     * matches, which is why validateName rejects a trailing slash separately.
     */
    private val nameRegex = Regex("([a-zA-Z_\\-0-9]+[/]?)+")

    /**
     * Only letters, digits, underscores and hyphens, so dots and colons make a tag invalid.
     */
    private val tagRegex = Regex("([a-zA-Z_\\-0-9])+")

    /**
     * Null, empty or whitespace-only names count as valid (null result) and are left to the commit
     * command.
     */
    private fun validateName(value: String?): ValidationInfo? {
      value ?: return null
      val name = value.nullize(nullizeSpaces = true) ?: return null

      return if (name.endsWith("/") || !nameRegex.matches(name)) ValidationInfo(DockerBundle.message("CommitContainerAction.validation.validate.name", name)) else null
    }

    /**
     * Same rule as validateName: a blank tag is accepted, and anything else must match tagRegex.
     */
    private fun validateTag(value: String?): ValidationInfo? {
      value ?: return null
      val tag = value.nullize(nullizeSpaces = true) ?: return null

      return if (!tagRegex.matches(tag)) ValidationInfo(DockerBundle.message("CommitContainerAction.validation.validate.tag", tag)) else null
    }

    private suspend fun showCommitDialog(runtime: DockerApplicationRuntime, project: Project) {
      val dockerClient = runtime.agent.dockerClient
      // Existing names are collected once, before the dialog opens, and reused by every validation
      // run.
      val existingImageNames = runtime.context.runtimesManager.images.map { it.value.presentableName }

      val containerName = runtime.containerName?.removePrefix("/") ?: "<unknown>"

      // showAndGet yields null when the dialog is cancelled, and the function then returns without
      // committing.
      val imageName = FragmentedDialog.Commandline(
        project,
        DockerBundle.message("CommitContainerAction.title"),
        COMMAND,
        ImageName(),
        okButtonText = DockerBundle.message("CommitContainerAction.ok.button"),
        helpTopic = "org.jetbrains.docker.engine/reference/commandline/commit/",
        commandLineBuilder = {
          staticTextWithLabel(JBTextField(), containerName) {
            setEmptyText(DockerBundle.message("CommitContainerAction.placeholder"))
            // Splits at the first colon: "repo" gives tag "latest", "repo:v1:x" gives tag "v1:x"
            // (later rejected by tagRegex), and "repo:" gives a null tag. Empty text sets both
            // fields to "".
            apply = { c, data ->
              val value = c.component.text.nullize(nullizeSpaces = true)
              if (value == null) {
                data.name = ""
                data.tag = ""
              }
              else {
                val parts = value.split(":")
                if (parts.size == 1) {
                  data.name = parts.first()
                  data.tag = "latest"
                }
                else {
                  data.name = parts.first()
                  data.tag = parts.drop(1).joinToString(":").nullize(true)
                }
              }
            }
            // Checks run in order (name, then tag, then duplicate image) and only the first
            // failure is reported.
            validation = { _, data ->
              val name = validateName(data.name)
              if (name != null) {
                name
              }
              else {
                val tag = validateTag(data.tag)
                if (tag != null) {
                  tag
                }
                else {
                  if (existingImageNames.contains(data.fullName)) {
                    ValidationInfo(DockerBundle.message("CommitContainerAction.validation.image.name.exists"))
                  }
                  else {
                    null
                  }
                }
              }
            }
          }
        }
      ).showAndGet() ?: return

      val commitCommand = dockerClient.commitCmd(runtime.id).also {
        // The repository is set only for a non-blank name, while any non-null tag is passed,
        // including "" from empty input.
        imageName.name.nullize(nullizeSpaces = true)?.let { name -> it.withRepository(name) }
        imageName.tag?.let { tag -> it.withTag(tag) }
      }
      commitCommand.execOnIO()
    }
  }

  override suspend fun doPerformAction(e: AnActionEvent, runtime: DockerApplicationRuntime) {
    val project = e.project ?: return

    // Waits for the inspect result; if it has no "Platform" entry, the action does nothing.
    val inspect = runtime.inspectJson().awaitOnIO()
    val platform = inspect.mapJsonTo<Map<*, *>>()["Platform"] ?: return

    // If any one of these holds (IDE not on Windows, container not running, platform other than
    // "windows"), the dialog opens directly.
    if (!SystemInfo.isWindows || !runtime.isRunning() || platform != "windows") {
      showCommitDialog(runtime, project)
      return
    }

    // A running Windows container has to be stopped before it can be committed
    val cancelButton = CoreBundle.message("button.cancel")
    val stopButton = DockerBundle.message("CommitContainerAction.windows.running.container.stop.button")
    val message = DockerBundle.message("CommitContainerAction.windows.running.container.error")
    val title = UIBundle.message("error.dialog.title")

    val result = MessageDialogBuilder.Message(title, message)
      .buttons(stopButton, cancelButton)
      .defaultButton(stopButton)
      .icon(UIUtil.getErrorIcon())
      .focusedButton(stopButton)
      .show(project)

    // Closing the dialog or choosing Cancel gives a result other than the stop button's text, so
    // nothing is committed.
    if (result != stopButton) {
      return
    }

    // The stop must finish before the commit dialog opens.
    runtime.stopContainerAsync().awaitOnIO()

    showCommitDialog(runtime, project)
  }
}
