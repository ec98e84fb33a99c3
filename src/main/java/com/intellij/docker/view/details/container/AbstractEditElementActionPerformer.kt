/*
 * Edits one existing item through a dialog on a copy, then writes the copy back into the list
 * model and into a snapshot of the list. That snapshot is passed to modifyConfig inside the
 * applyConfig lambda, and the block runs once the returned future completes.
 */
package com.intellij.docker.view.details.container

import com.github.dockerjava.api.command.CreateContainerCmd
import java.util.concurrent.CompletableFuture
import javax.swing.DefaultListModel

/**
 * The base class for performing an action of editing an item: volume, environment variable, or forwarded port.
 */
abstract class AbstractEditElementActionPerformer<T : Any>(private val applyConfig: ((CreateContainerCmd) -> Unit) -> CompletableFuture<Unit>,
                                                           private val listModel: DefaultListModel<T>,
                                                           private val element: T,
                                                           delegate: ConfigModifier<T>) : ConfigModifier<T> by delegate {
  fun performAndRun(block: (T) -> Unit) {
    // The snapshot is taken before the dialog, so later changes to listModel do not reach the list
    // sent to modifyConfig.
    val modelCopy = listModel.elements().iterator().asSequence().toMutableList()

    // The element is expected to be in listModel; indexOf gives -1 for a missing element.
    val index = listModel.indexOf(element)
    // The dialog edits a clone, so a cancelled dialog leaves the original element unchanged in
    // both lists.
    val clone = cloneElement(element)
    when (showDialogAndGet(clone)) {
      true -> {
        listModel.set(index, clone)
        // The same index is replaced in the snapshot so the config gets the edited list; [a, b, c]
        // with b edited to b' becomes [a, b', c].
        modelCopy[index] = clone
        applyConfig { config ->
          modifyConfig(modelCopy.toList(), config)
        }.thenAccept {
          block(clone)
        }
      }
      else -> return
    }
  }

  protected abstract fun showDialogAndGet(element: T): Boolean
  protected abstract fun cloneElement(element: T): T
}
