/*
 * Asks the user which container to attach to a Docker network and returns that container's ID, or
 * null when the dialog gives no result. One map from display name to container drives the
 * completion list, the renderer icons, the validation and the final name-to-ID lookup. The
 * dialog's apply step stores the chosen name in a Ref, which the preview and the validation then
 * read.
 */
package com.intellij.docker.action.networks

import com.github.dockerjava.api.model.Network
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerRuntimeContext
import com.intellij.docker.ui.components.ComboBoxWithAutoCompletion
import com.intellij.docker.ui.components.LookupElement
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.Ref
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.dsl.builder.listCellRenderer
import com.intellij.util.concurrency.annotations.RequiresEdt

@NlsSafe
private const val CONNECT_COMMAND = "docker network connect"

@RequiresEdt
internal fun showConnectNetworkDialogAndGetResult(
  project: Project,
  context: DockerRuntimeContext,
  network: Network,
): String? {

  // Keys drop the first character of each name, so "/web" becomes "web". A null name gives a null
  // key, and when keys repeat, the last container wins.
  val containers = context.runtimesManager.containers.values
                     .associateBy { it.containerName?.drop(1) }

  val containerNames = containers.keys.filterNotNull()
  // Keys of the network's container map, which the validation below compares with container IDs to
  // reject containers already attached.
  val alreadyUsedContainerIds = network.containers.keys
  val model = CollectionComboBoxModel<String>(containerNames)
  val cbComponent = ComboBoxWithAutoCompletion<String>(model, project, DockerBundle.message(
    "ConnectNetworkDialog.specify.container")) {
    LookupElement(it!!, containers[it]?.status?.icon)
  }
    .apply {
      setRenderer(listCellRenderer<String?> {
        icon = containers[it]?.status?.icon
        text = it!!.asNlsSafe()
      })
      // Sizes the combo to the longest name: the names "web" and "db-main" give "#######", and
      // with no containers the prototype is empty.
      prototypeDisplayValue = "#".repeat(containerNames.maxOfOrNull { it.length } ?: 0)
    }

  // The Ref starts empty and apply fills it, so the preview reads, for example, "docker network
  // connect bridge web". The chosen name comes out of the Ref after showAndGet.
  val dialogResult = FragmentedDialog.Commandline(project = project,
                                                  title = DockerBundle.message("ConnectNetworkDialog.title"),
                                                  command = CONNECT_COMMAND,
                                                  uiValue = Ref<String>(""),
                                                  commandPreview = { "$CONNECT_COMMAND ${network.name} ${it.get()}" },
                                                  popupTitle = DockerBundle.message("ConnectNetworkDialog.popup.title"),
                                                  popupSubtitle = DockerBundle.message("ConnectNetworkDialog.ok.button.text"),
                                                  docURL = "org.jetbrains.docker.engine/reference/commandline/network_connect/",
                                                  fragmentBuilders = {
                                                      staticComboBoxWithLabel(cbComponent, network.name) {
                                                          // Prefers the selected list item, then the typed
                                                          // text, then an empty string, so apply always stores
                                                          // a non-null name.
                                                          apply = { uiComponent, disposableRef ->
                                                            val selectedItemName = uiComponent.component.selectedItem?.toString()
                                                                                   ?: uiComponent.component.text ?: ""
                                                            disposableRef.set(selectedItemName)
                                                          }
                                                          // The checks run in order and the first failure is
                                                          // shown; returning null lets the dialog accept the
                                                          // name.
                                                          validation = { _, disposableRef ->
                                                            when {
                                                              disposableRef.get().isBlank() -> ValidationInfo(
                                                                DockerBundle.message("ConnectNetworkDialog.validation.empty.container.name"))
                                                              containers[disposableRef.get()] == null -> ValidationInfo(
                                                                DockerBundle.message(
                                                                  "ConnectNetworkDialog.validation.container.not.exist"))
                                                              // Comparing with false means a missing container
                                                              // yields null here, which leaves that case to the
                                                              // check above.
                                                              containers[disposableRef.get()]?.isRunning() == false -> ValidationInfo(
                                                                DockerBundle.message(
                                                                  "ConnectNetworkDialog.validation.container.not.running"))
                                                              // This check runs only after the name maps to a
                                                              // running container; that container's ID is matched
                                                              // against the IDs already on the network.
                                                              alreadyUsedContainerIds.contains(
                                                                containers[disposableRef.get()]!!.id) -> ValidationInfo(
                                                                DockerBundle.message("ConnectNetworkDialog.validation.endpoint.already.exists",
                                                                                     disposableRef.get(), network.name))
                                                              else -> null
                                                            }
                                                          }
                                                        }
                                                    })
    .showAndGet()?.get()
  // With no result from the dialog, null is returned; otherwise the chosen name is turned back
  // into the container ID that the caller receives.
  if(dialogResult != null)
  return containers[dialogResult]?.id

  return null
}
