/*
 * Renders list rows by letting the caller's customize callback fill a ColoredListCellRenderer with
 * text, icon and icon actions, then wrapping that renderer in MigLayout panels. Left action icons
 * sit beside the text and right action icons come after it, but only on the row that the shared
 * ScaffoldListHoveredModel records as hovered. installTo must be called on the list so that mouse
 * moves update that model and clicks reach the actions. Actions are collected anew on each render,
 * so myActions holds only the last rendered row's actions.
 */
package com.intellij.docker.ui.scaffold

import com.intellij.docker.ui.utils.withBackground
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBList
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.JBInsets
import com.intellij.util.ui.ListUiUtil
import com.intellij.util.ui.UIUtil
import java.awt.Component
import java.awt.Dimension
import javax.swing.Icon
import javax.swing.JList
import javax.swing.JPanel
import net.miginfocom.layout.LC
import net.miginfocom.swing.MigLayout
import org.jetbrains.annotations.Nls

@DockerScaffold
class ScaffoldCellRenderer<T>(private val model: ScaffoldListHoveredModel, private val customize: (ScaffoldCellRenderer<T>, T) -> Unit) {
  /**
   * Cleared at the start of every render and refilled by action and rightAction while customize
   * runs.
   */
  private val myActions = mutableListOf<MyIconActionComponent>()

  private val myRenderer = object : ColoredListCellRenderer<T>() {
    // Alias for the renderer itself, so that this.myContainer still means the text component after
    // a local panel of the same name shadows it below.
    private val myContainer = this

    init {
      // Forces the left padding to 2 pixels and keeps the other insets.
      ipad = ipad.let { JBInsets(it.top, 2, it.bottom, it.right) }
    }

    override fun getListCellRendererComponent(list: JList<out T>, value: T, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component {
      // Both actions and text fragments are reset so nothing from the previously rendered row
      // carries over.
      myActions.clear()
      clear()
      font = list.font

      // Only a row that is both selected and focused gets the tall-row selection background;
      // otherwise the background is cleared to null.
      background = if (isSelected && cellHasFocus) ListUiUtil.WithTallRow.background(list, true, true) else null
      paintFocusBorder = cellHasFocus

      customize(this@ScaffoldCellRenderer, value)

      // Key false holds actions added by action (left side), key true holds those added by
      // rightAction (right side).
      val groupedIcons = myActions.groupBy { it.pushToRight }

      val myContainer = JPanel(MigLayout(LC().noGrid().insets("0").gridGap("0", "0").fillX())).withBackground(UIUtil.getTreeBackground())
      val leftIcons = groupedIcons[false]
      if (leftIcons != null && leftIcons.isNotEmpty()) {
        val hovered = JPanel(MigLayout(LC().noGrid().insets("0").gridGap("0", "0").fillX())).withBackground(UIUtil.getTreeBackground())
        hovered.add(this.myContainer, "gapx 0 0")
        // Icons are added only when both this row and this list match the hovered ones in the
        // model; other rows show text alone.
        if (index == model.index && list == model.list) {
          for (icon in leftIcons) hovered.add(icon)
        }
        myContainer.add(hovered, "gapx 0 0, span, growx, pushy")
      }
      else {
        myContainer.add(this.myContainer, "gapx 0 0, span, growx, pushy")
      }
      // right icons
      if (index == model.index && list == model.list) {
        groupedIcons[true]?.forEach {
          myContainer.add(it)
        }
      }
      // The width grows by the icon width plus 6 scaled pixels for every registered action, shown
      // or not; two 16-pixel icons at scale 1 add 44 pixels.
      val preferredSize = this.myContainer.preferredSize
      var i = 0
      myActions.forEach { i += it.icon.iconWidth + JBUIScale.scale(6) }
      myContainer.preferredSize = Dimension(preferredSize.width + i, preferredSize.height)
      return myContainer
    }

    // Left empty because customize is already invoked from getListCellRendererComponent.
    override fun customizeCellRenderer(list: JList<out T>, value: T, index: Int, selected: Boolean, hasFocus: Boolean) {}
  }

  fun installTo(list: JBList<T>) {
    list.cellRenderer = myRenderer
    list.installIconActionMouseListener(model)
  }

  /**
   * Only has effect when called inside the customize callback, since the list is cleared on every
   * render.
   */
  fun action(icon: Icon, @Nls hint: String, action: () -> Unit) {
    myActions.add(MyIconActionComponent(icon, hint, false, action))
  }

  fun rightAction(icon: Icon, @Nls hint: String, action: () -> Unit) {
    myActions.add(MyIconActionComponent(icon, hint, true, action))
  }

  var icon: Icon?
    get() = myRenderer.icon
    set(value) {
      myRenderer.icon = value
    }

  var toolTipText: String?
    get() = myRenderer.toolTipText
    set(value) {
      myRenderer.toolTipText = value
    }

  fun append(fragment: String, attributes: SimpleTextAttributes, tag: Any?) {
    myRenderer.append(fragment, attributes, tag)
  }

  fun append(fragment: String, attributes: SimpleTextAttributes) {
    myRenderer.append(fragment, attributes)
  }

  fun appendSpace() {
    myRenderer.append(" ")
  }

  fun append(@Nls text: String) {
    myRenderer.append(text, SimpleTextAttributes.REGULAR_ATTRIBUTES)
  }
}
