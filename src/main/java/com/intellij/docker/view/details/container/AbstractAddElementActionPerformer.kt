/*
 * Adds one item through a dialog and pushes it to the container config. performAndRun shows the
 * dialog, appends the result to the Swing list model, then hands applyConfig a lambda that
 * rebuilds the config from the full item list through the delegated modifyConfig.
 */
package com.intellij.docker.view.details.container

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.openapi.ui.asSequence
import java.util.concurrent.CompletableFuture
import javax.swing.DefaultListModel

/**
 * The base class for performing an action add an item: volume, environment variable, or forwarded port.
 */
abstract class AbstractAddElementActionPerformer<T : Any>(private val applyConfig: ((CreateContainerCmd) -> Unit) -> CompletableFuture<Unit>,
                                                          private val listModel: DefaultListModel<T>,
                                                          delegate: ConfigModifier<T>) : ConfigModifier<T> by delegate {
  fun performAndRun(block: (T) -> Unit) {
    val result = showDialogAndGetResult()
    // The snapshot is taken before addElement, so modelCopy + result holds the new item exactly
    // once; [a, b] with result c gives [a, b, c].
    val modelCopy = listModel.asSequence().toMutableList()
    if (result != null) {
      listModel.addElement(result)
      applyConfig { config ->
        modifyConfig(modelCopy + result, config)
      }.thenAccept {
        block(result)
      }
    }
  }

  protected abstract fun showDialogAndGetResult(): T?
}
