/*
 * Builds a popup group with one toggle action per SortByOptions entry, all sharing the mySelected
 * field. Each action reports itself checked while it is the current choice. Choosing an action
 * stores its option and re-sorts the tree with that option's comparator. Updates run on the EDT.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.docker.i18n.DockerBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.DumbAwareToggleAction
import java.util.function.Supplier

/**
 * The "Sort by" popup of the layer files tree: one choice per [SortByOptions], the current one
 * checked.
 */
internal class DockerImageLayersSortByActionGroup(private val tree: DockerImageLayerFilesTree) :
  DefaultActionGroup(DockerBundle.messagePointer("DockerImageLayersSortByActionGroup.text"), true) {

  internal enum class SortByOptions(val text: Supplier<String>, val comparator: Comparator<DockerImageLayerFileNodeWrapper>) {
    NAME(DockerBundle.messagePointer("DockerImageLayersSortByActionGroup.name"), compareBy { it.name }),
    /**
     * Largest files come first, and files of equal size fall back to name order, so ties are
     * ordered the same way on every sort.
     */
    SIZE(DockerBundle.messagePointer("DockerImageLayersSortByActionGroup.size"), compareByDescending<DockerImageLayerFileNodeWrapper> { it.size }.thenBy { it.name }),
  }

  // The tree starts sorted by name.
  private var mySelected = SortByOptions.NAME

  init {
    templatePresentation.icon = AllIcons.ObjectBrowser.Sorted
    for (option in SortByOptions.entries) {
      add(object : DumbAwareToggleAction(option.text) {
        override fun isSelected(e: AnActionEvent): Boolean = mySelected == option

        // The state argument is ignored. Choosing the entry that is already checked keeps it
        // checked and sorts again, so an option can never be unchecked.
        override fun setSelected(e: AnActionEvent, state: Boolean) {
          mySelected = option
          tree.sortModel(option.comparator)
        }

        override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT
      })
    }
  }
}
