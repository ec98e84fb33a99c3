package com.intellij.docker.ui.components

import com.intellij.openapi.application.EDT
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.CollectionComboBoxModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Fills [comboBox] from the items computed in the background and published in [stateFlow]. The
 * combo box is enabled only while its parent panel is enabled and the items are computed. An item
 * set before the items are computed is selected once they are.
 */
class ComboBoxController(
  private val comboBox: ComboBox<String>,
  private val stateFlow: StateFlow<State<String>>,
  coroutineScope: CoroutineScope,
) {
  sealed class State<out T> {
    object NotReady : State<Nothing>()
    object Computing : State<Nothing>()
    data class Computed<T>(val items: List<T>) : State<T>()
  }

  private var myParentPanelEnabled = true
  private var myPendingItem: String? = null

  /**
   * The selected item; while the items are not computed yet, the item last set.
   */
  val item: String?
    get() = if (stateFlow.value is State.Computed) comboBox.selectedItem as String? else myPendingItem

  init {
    coroutineScope.launch(Dispatchers.EDT) {
      stateFlow.collect { onStateChanged(it) }
    }
  }

  fun setItem(item: String?) {
    myPendingItem = item
    if (stateFlow.value is State.Computed) comboBox.selectedItem = item
  }

  fun setParentPanelEnabled(enabled: Boolean) {
    myParentPanelEnabled = enabled
    updateEnabled()
  }

  private fun onStateChanged(state: State<String>) {
    @Suppress("UNCHECKED_CAST")
    val model = comboBox.model as CollectionComboBoxModel<String>
    when (state) {
      State.NotReady, State.Computing -> model.removeAll()
      is State.Computed -> {
        model.replaceAll(state.items)
        model.selectedItem = myPendingItem?.takeIf { it in state.items } ?: state.items.firstOrNull()
      }
    }
    updateEnabled()
  }

  private fun updateEnabled() {
    comboBox.isEnabled = myParentPanelEnabled && stateFlow.value is State.Computed
  }
}
