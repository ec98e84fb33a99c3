/*
 * Action group whose children sit in a list that stays editable after creation. Performing the
 * group opens those children as a popup, and its toolbar button hides whenever the list is empty.
 */
package com.intellij.docker.ui.scaffold

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.util.PopupUtil

class PopupActionGroup(actions: Array<AnAction>) : ActionGroup(), DumbAware {
  /**
   * Every getChildren call reads this list, so adds and removals take effect on the next
   * expansion.
   */
  internal val myActions : MutableList<AnAction> = mutableListOf(*actions)

  override fun getChildren(e: AnActionEvent?): Array<AnAction> {
    return myActions.toTypedArray()
  }

  /**
   * The default index 0 puts new actions first; an index past the list size throws.
   */
  fun addAction(action : AnAction, index : Int = 0){
    myActions.add(index, action)
  }

  fun removeAction(anAction: AnAction) {
    myActions.remove(anAction)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val popup = JBPopupFactory.getInstance().createActionGroupPopup(
      null, this, e.dataContext,
      JBPopupFactory.ActionSelectionAid.MNEMONICS, true)

    PopupUtil.showForActionButtonEvent(popup, e)
  }

  init {
    isPopup = false;
    // Set only from the initial array, so a group created empty stays non-performable even after
    // actions are added.
    templatePresentation.isPerformGroup = actions.size != 0
    templatePresentation.icon = AllIcons.Actions.More
  }

  fun createActionButton(): ActionButton {
    val presentation = templatePresentation.clone()
    val dimension = ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE

    return object : ActionButton(this, presentation, "unknown", dimension) {
      /**
       * Follows the live list rather than the presentation, so the button disappears while no
       * children remain.
       */
      override fun isVisible(): Boolean {
        return myActions.isNotEmpty()
      }
    }
  }
}
