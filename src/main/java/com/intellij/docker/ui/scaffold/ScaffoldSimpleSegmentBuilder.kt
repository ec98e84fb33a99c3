/*
 * Builds one row with text fragments on the left in a resizable inner panel, action cells on the
 * right, and a trailing popup button for extra actions. Callers register fragments and actions
 * first, because the lazy component turns them into cells only once. Each visibility predicate
 * becomes a PredicateObservableProperty. refresh notifies those properties, rebuilds fragment
 * content by replaying each fragment's setup, and calls resize. resize compares the summed minimum
 * widths of the cells with the panel width, then shows or hides cells one at a time, moving hidden
 * actions into the popup group and back; per-cell bookkeeping is kept in client properties on each
 * component.
 */
package com.intellij.docker.ui.scaffold

import com.intellij.docker.agent.util.nullize
import com.intellij.docker.ui.utils.width
import com.intellij.docker.ui.utils.isVisible
import com.intellij.docker.ui.utils.toAnAction
import com.intellij.docker.ui.utils.withIcon
import com.intellij.docker.ui.utils.withTreeBackground
import com.intellij.docker.utils.PredicateObservableProperty
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.SeparatorComponent
import com.intellij.ui.SeparatorOrientation
import com.intellij.ui.components.JBOptionButton
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.actionButton
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import java.awt.Color
import java.awt.event.ActionEvent
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import org.jetbrains.annotations.Nls

internal class ScaffoldSimpleSegmentBuilder : Scaffold.SimpleSegment {
  /**
   * Each fragment is stored with its setup lambda so refresh can clear the fragment and run the
   * lambda again.
   */
  private val myTextFragments = mutableListOf<Pair<TextFragmentImpl, Scaffold.SimpleSegment.TextFragment.() -> Unit>>()
  private val myActions = mutableListOf<Action>()
  private val myAdditionalActions = mutableListOf<Action>()
  /**
   * Collects every property created for fragments and actions; refresh notifies all of them so
   * each visibleIf binding re-reads its predicate.
   */
  private val myObservableProperties = mutableListOf<PredicateObservableProperty>()

  /**
   * Assigned only while component is built; resize and setVisible both read it, so neither may run
   * before component is first accessed.
   */
  private lateinit var myAdditionalActionButton: Cell<ActionButton>
  /**
   * Kept in creation order: nextToShow scans these front to back and nextToHide scans back to
   * front.
   */
  private val myActionCells = mutableListOf<Cell<JComponent>>()
  private val myTextFragmentCells = mutableListOf<Cell<TextFragmentImpl>>()

  override val component: DialogPanel by lazy {
    panel {
      row {
        panel {
          row {
            myTextFragments.forEachIndexed { index, (textFragment, _) ->
              val observableProperty = textFragment.isVisiblePredicate?.let { PredicateObservableProperty(it) }

              // Every fragment after the first gets a leading vertical separator bound to the same
              // property, so a predicate change hides or shows both together.
              val separator = if (index == 0) null
              else cell(ScaffoldSimpleSegmentBuilderComponentSeparatorClosure2x1x1x1x1x1x1(separatorColor, SeparatorOrientation.VERTICAL))
                .gap(RightGap.SMALL)
                .apply {
                  if (observableProperty != null) visibleIf(observableProperty)
                }

              ScaffoldTagMouseListener().apply {
                installOn(textFragment)
              }
              val textFragmentCell = cell(textFragment)
                .gap(RightGap.SMALL)
                .applyToComponent {
                  // Lets resize and setVisible reach the separator from the fragment cell through
                  // the separator extension.
                  putClientProperty(SEPARATOR_CELL_KEY, separator)
                  // Kept apart from visibleIf so nextToShow never reveals a fragment whose own
                  // predicate is currently false.
                  putClientProperty(CAN_BE_VISIBLE_PREDICATE, textFragment.isVisiblePredicate)
                }
              if (observableProperty != null) {
                myObservableProperties.add(observableProperty)
                textFragmentCell.visibleIf(observableProperty)
              }

              myTextFragmentCells.add(textFragmentCell)
            }
          }
        }.resizableColumn()
        // Action cells follow the fragment panel in registration order.
        for (action in myActions) {
          myActionCells.add(createCell(action, this))
        }

        // additionalAction only ever stores Default and WithAnAction, so the else branch maps
        // nothing; setVisible later inserts entries for hidden actions into this same group.
        myAdditionalActionButton = cell(PopupActionGroup(myAdditionalActions.mapNotNull {
          when (it) {
            is Action.WithAnAction -> it.anAction
            is Action.Default -> it.toAnAction()
            else -> null
          }
        }.toTypedArray()).createActionButton())
      }
    }.withTreeBackground().also {
      // Running resize right after building means the first layout already hides the cells that do
      // not fit.
      resize(it)
      it.addComponentListener(ScaffoldSimpleSegmentBuilderComponentClosure2x2x1(this, it))
    }
  }

  override fun refresh() {
    // Notifying first updates the visibleIf-bound cells before resize measures them.
    myObservableProperties.forEach(PredicateObservableProperty::notifyObservers)

    // Running the setup on a cleared fragment rebuilds its content rather than adding to the old
    // content.
    myTextFragments.forEach { (textFragment, assembler) ->
      textFragment.clear()
      assembler(textFragment)
    }

    resize(component)
  }

  /**
   * setup runs now for the initial content and again on every refresh, so it must give the same
   * result when repeated.
   */
  override fun textFragment(setup: Scaffold.SimpleSegment.TextFragment.() -> Unit) {
    val textFragment = TextFragmentImpl()
    setup(textFragment)
    myTextFragments.add(textFragment to setup)
  }

  override fun action(icon: Icon, @Nls name: String, isVisible: (() -> Boolean)?, action: Runnable) {
    myActions.add(Action.Default(isVisible, icon, name, action))
  }

  override fun action(action: AnAction) {
    myActions.add(Action.WithAnAction(action))
  }

  override fun button(icon: Icon, @Nls name: String, isVisible: (() -> Boolean)?, action: (actionEvent: ActionEvent) -> Unit) {
    myActions.add(Action.Button(isVisible, icon, name, action))
  }

  override fun button(icon: Icon, @Nls name: String, action: AnAction, isVisible: (() -> Boolean)?) {
    myActions.add(Action.ButtonWithAnAction(isVisible, icon, name, action))
  }

  override fun additionalAction(action: AnAction) {
    myAdditionalActions.add(Action.WithAnAction(action))
  }

  override fun additionalAction(name: String, icon: Icon?, action: Runnable) {
    myAdditionalActions.add(Action.Default(null, icon, name, action))
  }

  private fun nextToShow(): Cell<out JComponent>? {
    // Actions are revealed before text fragments. A cell without a stored predicate counts as
    // showable.
    return myActionCells.firstOrNull { !it.isVisible && it.component.isCanBeVisible() }
           ?: myTextFragmentCells.firstOrNull { !it.isVisible && it.component.isCanBeVisible() }
  }

  // The first text fragment is never hidden
  private fun nextToHide(): Cell<out JComponent>? {
    // Hiding runs in reverse of showing. With fragments A, B, C and actions X, Y all visible, the
    // order is C, B, then Y, X.
    return myTextFragmentCells.drop(1).findLast {
      it.isVisible
    } ?: myActionCells.findLast {
      it.isVisible
    }
  }

  private fun createCell(action: Action, row: Row): Cell<JComponent> {
    return when (action) {
      is Action.Default ->
        action.toAnAction().let {
          val buttonCell = row.actionButton(it)
          val observableProperty = createAndRegisterObservableProperty(action, buttonCell)
          buttonCell.applyToComponent {
            putClientProperty(CAN_BE_VISIBLE_PREDICATE, action.isVisible)
            // The holder carries the predicate property so the popup entry can mirror this
            // button's visibility.
            putClientProperty(ACTION_HOLDER_KEY, AnActionHolder(action.name, action.icon, it, observableProperty))
          }
        }
      is Action.WithAnAction ->
        row.actionButton(action.anAction)
          .applyToComponent { putClientProperty(ACTION_HOLDER_KEY, AnActionHolder(action.anAction.templateText!!, action.anAction.templatePresentation.icon, action.anAction)) }
      is Action.Button -> {
        val buttonCell = row.button(action.name, action.actionListener)
        val observableProperty = createAndRegisterObservableProperty(action, buttonCell)
        buttonCell.applyToComponent {
          putClientProperty(CAN_BE_VISIBLE_PREDICATE, action.isVisible)
          putClientProperty(ACTION_HOLDER_KEY, AnActionHolder(action.name, action.icon, action.toAnAction(), observableProperty))
          withTreeBackground().withIcon(action.icon)
        }
      }
      is Action.ButtonWithAnAction -> {
        val cell: Cell<JButton>
        if (action.anAction is ActionGroup) {
          // An empty group fails here. One child gives a plain button for the group; several
          // children give an option button whose main action is the first child and whose options
          // list every child, including the first.
          val children = action.anAction.getChildren(null).nullize() ?: error("Cannot find actions in the action group")
          if (children.size == 1) {
            cell = row.button(action.name, action.anAction, "unknown")
          } else {
            cell = JBOptionButton(null, null)
              .let { button ->
                button.setAction(children.first().toAction(button))
                button.setOptions(children.map { it.toAction(button) }.toTypedArray())
                button.setText(action.name)
                button.setAddSeparator(false)
                row.cell(button)
              }
          }
        } else {
          cell = row.button(action.name, action.anAction, "unknown")
        }
        val observableProperty = createAndRegisterObservableProperty(action, cell)
        cell.applyToComponent {
          putClientProperty(CAN_BE_VISIBLE_PREDICATE, action.isVisible)
          putClientProperty(ACTION_HOLDER_KEY, AnActionHolder(action.name, action.icon, action.anAction, observableProperty))
          withTreeBackground().withIcon(action.icon)
        }
      }
    }.gap(RightGap.SMALL)
  }

  /**
   * WithAnAction has no predicate, so it gets no property and nothing is registered; otherwise the
   * property drives the cell's visibility.
   */
  private fun createAndRegisterObservableProperty(action: Action, cell: Cell<*>): PredicateObservableProperty? {
    val predicate = when (action) {
      is Action.Button -> action.isVisible
      is Action.ButtonWithAnAction -> action.isVisible
      is Action.Default -> action.isVisible
      is Action.WithAnAction -> null
    }
    val observableProperty = predicate?.let { PredicateObservableProperty(it) }
    if (observableProperty != null) {
      myObservableProperties.add(observableProperty)
      cell.visibleIf(observableProperty)
    }
    return observableProperty
  }

  // Shows or hides cells so that the segment fits into the panel width
  internal fun resize(panel: DialogPanel) {
    // Adds each counted fragment's minimum width with gap and its separator's, then removes one
    // SMALL_GAP from the total.
    var leftWidth = myTextFragmentCells.asSequence()
                      .filter(ScaffoldSimpleSegmentBuilderResizeLeftWidthClosure)
                      .sumOf {
                        val separator = it.separator
                        it.minimumWidthWithGap + if (separator != null) separator.minimumWidthWithGap else 0
                      } - SMALL_GAP

    val additionalActionButtonWidth = if (myAdditionalActionButton.isVisible) myAdditionalActionButton.width else 0
    // If the popup button is visible, its width is added; otherwise one SMALL_GAP is taken off
    // instead.
    val rightWidth = myActionCells.asSequence()
                       .filter(ScaffoldSimpleSegmentBuilderResizeActionCellsWidthClosure)
                       .sumOf {
                         it.minimumWidthWithGap
                       } + if (additionalActionButtonWidth != 0) additionalActionButtonWidth else -SMALL_GAP

    val sum = leftWidth + rightWidth

    val currentWidth = panel.size.width
    // When the widths already match, no cell changes.
    if (sum == currentWidth) return


    // For example, sum 300 in a 340-wide panel calls increaseVisibility(40), and sum 360 calls
    // decreaseVisibility(60).
    if (sum < currentWidth) {
      increaseVisibility(currentWidth - sum)
    } else {
      decreaseVisibility(sum - currentWidth)
    }
  }

  private fun increaseVisibility(delta: Int) {
    var widthToIncrease = delta
    var nextToShow = nextToShow()
    while (nextToShow != null && widthToIncrease > 0) {
      val separator = nextToShow.separator
      val w = nextToShow.minimumWidthWithGap + if (separator != null) separator.minimumWidthWithGap else 0
      // A cell is shown only if it is strictly narrower than the space left. With delta 40, a
      // 25-wide cell is shown and leaves 15, then a 20-wide cell stops the loop, even if a later
      // cell would fit.
      if (w >= widthToIncrease) break

      nextToShow.setVisible(true)

      widthToIncrease -= w
      nextToShow = nextToShow()
    }
  }

  private fun decreaseVisibility(delta: Int) {
    var widthToDecrease = delta
    var nextToHide = nextToHide()
    // Because the loop continues at zero, delta 60 with two 30-wide cells hides both and then a
    // third. Only the cell's own width is subtracted here.
    while (nextToHide != null && widthToDecrease >= 0) {
      nextToHide.setVisible(false)
      val w = nextToHide.minimumWidthWithGap
      widthToDecrease -= w
      nextToHide = nextToHide()
    }
  }

  private fun Cell<out JComponent>.setVisible(show: Boolean) {
    val component = this.component
    // The separator, if any, follows its fragment.
    separator?.visible(show)
    visible(show)


    // Hidden actions are offered in the additional actions popup instead
    val actionHolder = component.getClientProperty(ACTION_HOLDER_KEY) as? AnActionHolder
    if (actionHolder != null) {
      // The cast relies on the button holding the PopupActionGroup created in component.
      val popupActionGroup = myAdditionalActionButton.component.action as PopupActionGroup
      // A fresh wrapper is made on every call; equality by holder identity lets remove and
      // contains match the one added earlier.
      val myAnAction = MyAnAction(actionHolder)
      val actions = popupActionGroup.getChildren(null)
      if (show) {
        popupActionGroup.removeAction(myAnAction)
      } else {
        if (!actions.contains(myAnAction)) {
          // Inserting at index 0 puts the most recently hidden action at the top, above the
          // additional actions.
          popupActionGroup.addAction(myAnAction, 0)
        }
      }
    }
  }

  companion object {
    private const val ACTION_HOLDER_KEY = "scaffold.action.holder"
    private const val SEPARATOR_CELL_KEY = "scaffold.text.fragment.separator"
    private const val CAN_BE_VISIBLE_PREDICATE = "scaffold.can.be.visible.predicate"

    private fun JComponent.isCanBeVisible(): Boolean {
      // A component with no stored predicate is treated as showable.
      val getter = getClientProperty(CAN_BE_VISIBLE_PREDICATE) as (() -> Boolean)?
      return getter?.invoke() ?: true
    }

    private val Cell<out JComponent>.separator: Cell<SeparatorComponent>?
      get() = component.getClientProperty(SEPARATOR_CELL_KEY) as? Cell<SeparatorComponent>

    private val separatorColor: Color
      get() = JBUI.CurrentTheme.CustomFrameDecorations.separatorForeground()
  }

  private data class AnActionHolder(@Nls val name: String, val icon: Icon?, val action: AnAction, val observableProperty: PredicateObservableProperty? = null)

  private class MyAnAction(
    private val actionHolder: AnActionHolder
  ) : AnAction({ actionHolder.name }, actionHolder.icon) {
    override fun actionPerformed(e: AnActionEvent) {
      actionHolder.action.actionPerformed(e)
    }

    // With a predicate property, the popup entry's visibility follows that predicate; otherwise
    // the wrapped action updates the presentation itself.
    override fun update(e: AnActionEvent) {
      val observableProperty = actionHolder.observableProperty
      if (observableProperty != null) {
        e.presentation.isVisible = observableProperty.get()
      } else {
        actionHolder.action.update(e)
      }
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
      return actionHolder.action.actionUpdateThread
    }

    override fun equals(other: Any?): Boolean {
      // Compares holders by identity. hashCode uses the holder's data-class hash, which agrees
      // because identical holders hash alike.
      return (other as? MyAnAction)?.actionHolder === actionHolder
    }

    override fun hashCode(): Int {
      return actionHolder.hashCode()
    }
  }

  /**
   * Default and WithAnAction become action buttons, while Button and ButtonWithAnAction become
   * text buttons styled with their icon.
   */
  private sealed class Action {

    class Default(
      val isVisible: (() -> Boolean)?,
      val icon: Icon?,
      @Nls val name: String,
      val runnable: Runnable
    ) : Action() {
      fun toAnAction(): AnAction = runnable.toAnAction(name, icon)
    }

    class WithAnAction(
      val anAction: AnAction
    ) : Action()

    class Button(
      val isVisible: (() -> Boolean)?,
      val icon: Icon,
      @Nls val name: String,
      val actionListener: (ActionEvent) -> Unit
    ) : Action() {
      fun toAnAction(): AnAction = actionListener.toAnAction(name, icon)
    }

    class ButtonWithAnAction(
      val isVisible: (() -> Boolean)?,
      val icon: Icon,
      @Nls val name: String,
      val anAction: AnAction
    ) : Action()
  }
}
