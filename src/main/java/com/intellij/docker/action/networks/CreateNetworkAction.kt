/*
 * Adds a Services view action that, on a Docker networks group node, collects a name, a driver and
 * two flags in a command-line-styled dialog and then creates the network through the Docker
 * client. update and actionPerformed resolve the same target group, so the action is shown only
 * where it can run. Before the dialog opens, actionPerformed gathers the existing network names
 * and the swarm check result, which the dialog's validation closures then read. The dialog edits
 * one CreateNetworkOptions instance through apply/init and getter/setter pairs. On confirmation
 * those options become a create command that is passed to execOnIO.
 */
package com.intellij.docker.action.networks

import com.intellij.docker.action.DockerRuntimeAsyncAction
import com.intellij.docker.agent.util.execOnIO
import com.intellij.docker.agent.util.safeCatching
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.components.JBTextField
import com.intellij.util.text.nullize

class CreateNetworkAction : DockerRuntimeAsyncAction() {
  companion object {
    @NlsSafe
    private const val DRIVER_BRIDGE = "bridge"

    @NlsSafe
    private const val DRIVER_OVERLAY = "overlay"

    @NlsSafe
    private const val COMMAND: String = "docker network create"

    /**
     * Returns null when the Services view target is missing or is not a NetworksGroup, so every
     * caller has to handle a null result.
     */
    private fun getNetworksGroup(e: AnActionEvent): DockerGroupRuntime.NetworksGroup? =
      ServiceViewActionUtils.getTarget(e, DockerGroupRuntime.NetworksGroup::class.java) as? DockerGroupRuntime.NetworksGroup
  }

  override fun update(e: AnActionEvent) {
    val networksGroup = getNetworksGroup(e)
    // Only visibility is set, so the action is hidden rather than greyed out on nodes that are not
    // a networks group.
    e.presentation.isVisible = networksGroup != null
  }

  /**
   * Runs update on a background thread, where getNetworksGroup resolves the selected target.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override suspend fun actionPerformed(e: AnActionEvent, project: Project) {
    // Each lookup in this chain ends the action with no message if a link is missing, so the user
    // gets no feedback when the agent or client is not yet available.
    val networksGroup = getNetworksGroup(e) ?: return
    val context = networksGroup.context ?: return
    val agent = context.agent ?: return
    val client = agent.dockerClient ?: return

    // The swarm check only has to complete without failure
    val isInSwarmMode = safeCatching(CreateNetworkActionActionPerformedIsInSwarmModeClosure(client)).isSuccess
    // Takes a single snapshot of the existing network names before the dialog opens; the name
    // validation checks only this list, using an exact, case-sensitive match.
    val networkList = execOnIO(client.listNetworksCmd()).map { it.name }

    // The dialog is built over a fresh CreateNetworkOptions, so every run starts from the defaults
    // declared at the bottom of this class.
    val dialog: FragmentedDialog<CreateNetworkOptions> = FragmentedDialog.Default(e.project,
                                                                                  DockerBundle.message("CreateNetworkAction.dialog.title"),
                                                                                  CreateNetworkOptions(),
                                                                                  popupTitle = DockerBundle.message("CreateNetworkAction.dialog.popup.title"),
                                                                                  helpId =
                                                                                    "org.jetbrains.docker.engine/reference/commandline/network_create/",
                                                                                  rowsProvider = {
                                                                                    commandLine(COMMAND) {
                                                                                      // The name field shows no flag label, so in the
                                                                                      // dialog it reads as the positional argument that
                                                                                      // follows COMMAND.
                                                                                      staticText(JBTextField()) {
                                                                                        // The placeholder shows only while the field is
                                                                                        // empty and is never copied into the options.
                                                                                        setEmptyText(
                                                                                          DockerBundle.message(
                                                                                            "CreateNetworkAction.dialog.name.field.empty.text"))
                                                                                        // Copies the field text into the options whenever
                                                                                        // the dialog applies its components.
                                                                                        apply = { c, s ->
                                                                                          s.name = c.text
                                                                                        }
                                                                                        // Fills the field from the options; on a fresh run
                                                                                        // the name is null.
                                                                                        init = { c, s ->
                                                                                          c.text = s.name
                                                                                        }
                                                                                        // The name validation returns the first matching
                                                                                        // problem, or null when the name is acceptable.
                                                                                        validation = { _, s ->
                                                                                          when {
                                                                                            // The blank check comes first, so a name of "  " is
                                                                                            // reported as empty rather than looked up in the
                                                                                            // network list.
                                                                                            s.name.isNullOrBlank() ->
                                                                                              ValidationInfo(
                                                                                                DockerBundle.message(
                                                                                                  "CreateNetworkAction.dialog.name.field.validation.empty"))
                                                                                            // A name such as "bridge" that already appears in
                                                                                            // the snapshot blocks confirmation before the
                                                                                            // command is ever sent.
                                                                                            networkList.contains(s.name) ->
                                                                                              ValidationInfo(
                                                                                                DockerBundle.message(
                                                                                                  "CreateNetworkAction.dialog.name.field.validation.already.exists"))
                                                                                            else -> null
                                                                                          }
                                                                                        }
                                                                                      }
                                                                                    }
                                                                                    tagsGroup(
                                                                                      DockerBundle.message(
                                                                                        "CreateNetworkAction.dialog.tags.group.driver.name")) {
                                                                                      // The driver tags share one group, and this
                                                                                      // description appears in that group's popup.
                                                                                      popupDescription = (
                                                                                        DockerBundle.message(
                                                                                          "CreateNetworkAction.dialog.driver.field.popup.description"))
                                                                                      // Registers the bridge tag under its literal driver
                                                                                      // name, so the dialog shows it exactly as Docker
                                                                                      // names it.
                                                                                      tag(DRIVER_BRIDGE) {
                                                                                        // The getter ignores the options, so bridge always
                                                                                        // starts out selected.
                                                                                        getter = { true }
                                                                                        // The setter writes the driver only when the tag is
                                                                                        // turned on. Turning it off never clears driver, so
                                                                                        // the value from the last selected tag stays.
                                                                                        setter = { s, v -> if (v) s.driver = DRIVER_BRIDGE }
                                                                                      }
                                                                                      // Only overlay has a validation of its own, because
                                                                                      // only overlay depends on the swarm check.
                                                                                      tag(DRIVER_OVERLAY) {
                                                                                        // Overlay always starts out unselected, whatever the
                                                                                        // options hold.
                                                                                        getter = { false }
                                                                                        setter = { s, v -> if (v) s.driver = DRIVER_OVERLAY }
                                                                                        // The validation fails only for the pairing of
                                                                                        // overlay with a failed swarm check; bridge never
                                                                                        // triggers it.
                                                                                        validation = { _, s ->
                                                                                          if (s.driver == DRIVER_OVERLAY && !isInSwarmMode) {
                                                                                            ValidationInfo(
                                                                                              DockerBundle.message(
                                                                                                "CreateNetworkAction.dialog.driver.field.validation.not.in.swarm.mode"))
                                                                                          }
                                                                                          else {
                                                                                            // Returning null here lets confirmation go ahead for
                                                                                            // this tag.
                                                                                            null
                                                                                          }
                                                                                        }
                                                                                      }
                                                                                    }
                                                                                    tag("--attachable") {
                                                                                      // This getter, unlike the driver tags, reads the
                                                                                      // stored flag, so the initial state follows
                                                                                      // CreateNetworkOptions.attachable.
                                                                                      getter = { it.attachable }
                                                                                      // The setter copies the tag state straight into the
                                                                                      // flag, so turning the tag off resets it to false.
                                                                                      setter = { s, v -> s.attachable = v }
                                                                                      // This description is shown for the --attachable tag
                                                                                      // in the dialog popup.
                                                                                      popupDescription = (
                                                                                        DockerBundle.message(
                                                                                          "CreateNetworkAction.dialog.attachable.field.popup.description"))
                                                                                    }
                                                                                    tag("--internal") {
                                                                                      // The getter reads CreateNetworkOptions.internal,
                                                                                      // which defaults to false.
                                                                                      getter = { it.internal }
                                                                                      // The setter mirrors the tag into the internal flag,
                                                                                      // in both directions.
                                                                                      setter = { s, v -> s.internal = v }
                                                                                      // This description is shown for the --internal tag
                                                                                      // in the dialog popup.
                                                                                      popupDescription = (
                                                                                        DockerBundle.message(
                                                                                          "CreateNetworkAction.dialog.internal.field.popup.description"))
                                                                                    }
                                                                                  })

    // A null result means the dialog was cancelled, and nothing is created. checkNotNull relies on
    // the name validation having already ruled out a null name.
    dialog.showAndGet()?.let { options ->
      val createCmd = client.createNetworkCmd()
                        .withName(checkNotNull(options.name))
                        .apply {
                          // With nullize(true), a blank driver counts as absent. For example,
                          // driver "  " skips withDriver and leaves the choice to the daemon.
                          if (options.driver.nullize(true) != null) withDriver(options.driver)
                          // The flag is set only when true; false is left off the request.
                          if (options.attachable) withAttachable(options.attachable)
                          // The same rule holds for internal: only true is sent.
                          if (options.internal) withInternal(options.internal)
                        }

      // Any result of the create call is discarded, and no refresh or notification follows here.
      execOnIO(createCmd)
    }
  }

  /**
   * The properties are mutable because the dialog's apply and setter closures write them in place.
   * The defaults give no name, no driver and both flags false.
   */
  private data class CreateNetworkOptions(
    var name: String? = null,
    var attachable: Boolean = false,
    var internal: Boolean = false,
    var driver: String? = null,
  )
}
