/*
 * Builds a group of mutually exclusive tags that share one flow panel, where only the selected
 * tag's button is shown. Each tag call makes a non-removable TagButton labeled with the group name
 * and the tag text. It wraps the button in a boolean option whose callback makes that tag the
 * selected one, then stores the built option. build returns an options group over the panel and
 * these tags. On refresh the group picks the selected tag again and rebuilds the panel.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogDsl
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogOptionsGroup
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogRemovableOption
import com.intellij.execution.ui.TagButton
import com.intellij.openapi.wm.IdeFocusManager

import java.awt.Dimension
import java.awt.FlowLayout

import javax.swing.JComponent
import javax.swing.JPanel

import org.jetbrains.annotations.Nls

@FragmentedDialogDsl
open class FragmentedDialogTagsGroupBuilder<S>(private val settings: S,
                                               @Nls private val name: String,
                                               private val userActivityListener: FragmentedDialog.UserActivityListener) :
  FragmentedDialogOptionBuilder<JPanel, S>() {

  private val myPanel: JPanel = JPanel(FlowLayout(FlowLayout.CENTER, 0, 0))
  /**
   * This field stays unset until a tag callback or refreshVisibility assigns it;
   * deselectAllButSelected reads it without an isInitialized check.
   */
  private lateinit var mySelectedTag: FragmentedDialogRemovableOption<TagButton, S>
  private val myTags: MutableList<FragmentedDialogRemovableOption<TagButton, S>> = mutableListOf()


  public var popupHint: @Nls String? = null
  public var popupDescription: @Nls String? = null

  public fun tag(@Nls text: String,
                 setup: FragmentedDialogBooleanOptionBuilder<TagButton, S>.() -> Unit = {}) {

    // For example, name "network" and text "host" give the label "Network: host".
    val button = NonRemovableTagButton("${capitalize(name)}: $text")
    val builder: FragmentedDialogBooleanOptionBuilder<TagButton, S> = FragmentedDialogBooleanOptionBuilder(text, button,
                                                                                                           settings, userActivityListener) { tag, isSelected ->
      mySelectedTag = tag
      // Since mySelectedTag was just set to tag, the identity check below holds, so clearing a tag
      // asks for focus on that tag's own resolved button.
      deselectAllButSelected()
      if (!isSelected) {
        if (mySelectedTag === tag) {
          IdeFocusManager.getGlobalInstance().requestFocus(getFocusableComponent(myPanel), true)
        }
      }
    }
    // setup runs before build so the caller's settings reach the built option; the order of tag
    // calls sets list order, which refreshVisibility searches.
    builder.setup()
    myTags.add(builder.build())

  }

  override fun build(): FragmentedDialogOptionsGroup<S> {
    return object : FragmentedDialogOptionsGroup<S>(myPanel, FragmentedDialogOptionsGroup.OptionsGroupPopupInfo(name, popupHint, popupDescription), settings,
                                                    options = myTags, this::getFocusableComponent) {
      override fun isTag(): Boolean = true

      override fun refreshVisibility() {

        super.refreshVisibility()
        // Takes the first visible, selectable tag, otherwise the first selectable one; first
        // throws if none can be selected, including an empty list. With A hidden, B visible but
        // not selectable, and C visible and selectable, C wins.
        mySelectedTag = myTags.find { it.component.isVisible && it.isCanBeSelected() } ?: myTags.first { it.isCanBeSelected() }
        deselectAllButSelected()
      }
    }
  }

  private fun getFocusableComponent(panel: JPanel): JComponent {
    // Until a tag has been selected, the panel itself is the focus target.
    return if (::mySelectedTag.isInitialized) TagButton.COMPONENT_VALIDATOR_TAG_PROVIDER.apply(
      mySelectedTag.component) else panel
  }

  // Tag button without a close button and without its default key handling
  private class NonRemovableTagButton(@Nls text: String) : TagButton(text, {}) {
    init {
      // The listeners are read into an array before removal, so every key listener present after
      // TagButton's construction is dropped.
      val listeners = myButton.keyListeners
      myCloseButton.isVisible = false
      myCloseButton.size = Dimension(0, 0)
      myCloseButton.preferredSize = Dimension(0, 0)
      for (listener in listeners) {
        myButton.removeKeyListener(listener)
      }
      // Recomputes the layout now that the close button is hidden and sized to zero.
      layoutButtons()
    }
  }

  private fun deselectAllButSelected() {
    // Clearing the panel and adding back only the selected button keeps exactly one tag in the
    // layout; the others are also hidden.
    myPanel.removeAll()
    mySelectedTag.component.setVisible(true)
    myPanel.add(mySelectedTag.component)
    myTags.filter { it !== mySelectedTag }.forEach {
      it.component.setVisible(false)
    }
  }
}
