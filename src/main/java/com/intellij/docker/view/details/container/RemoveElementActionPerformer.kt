/*
 * Asks the user to confirm removing one item from a list, then rebuilds the container config
 * without it. The delegated modifyConfig writes the remaining items into a CreateContainerCmd. The
 * constructor's modifyConfig function applies that edit and returns a future, and the caller's
 * block runs after it completes.
 */
package com.intellij.docker.view.details.container

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.ui.MessageDialogBuilder
import java.util.concurrent.CompletableFuture
import javax.swing.DefaultListModel

internal class RemoveElementActionPerformer<T>(private val modifyConfig: (((CreateContainerCmd) -> Unit) -> CompletableFuture<Unit>),
                                              private val listModel: DefaultListModel<T>,
                                              private val itemToRemove: T,
                                              delegate: ConfigModifier<T>
) : ConfigModifier<T> by delegate {

  fun performAndRun(block: () -> Unit) {
    // Snapshot taken before removal, so the config edit below works from this copy rather than the
    // live model.
    val modelCopy = listModel.elements().asSequence().toMutableList()
    val showDialog = MessageDialogBuilder.yesNo(
      title = DockerBundle.message("DockerContainerDashboardTab.confirm.deletion.title"),
      message = DockerBundle.message("DockerContainerDashboardTab.confirm.deletion.message")
    ).yesText(DockerBundle.message("DockerContainerDashboardTab.recreate.container"))
    // If the user declines, neither the model nor the container changes and the block never runs.
    if (showDialog.guessWindowAndAsk()) {
      listModel.removeElement(itemToRemove)
      // Both List minus and removeElement drop only the first equal occurrence; the block runs
      // only when the future completes normally.
      modifyConfig { modifyConfig(modelCopy - itemToRemove, it) }.thenAccept {
        block()
      }
    }
  }
}
