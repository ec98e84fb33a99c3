// Stand-in for the IDE platform's FragmentsBuilder: turns fragment, tag and group descriptions into SettingsEditorFragments.
package com.intellij.execution.ui.utils

import com.intellij.execution.ui.NestedGroupFragment
import com.intellij.execution.ui.SettingsEditorFragment
import com.intellij.execution.ui.TagButton
import javax.swing.JComponent

class FragmentsBuilder<Settings>(
  private val title: String?,
  private val id: String,
  private val extenders: List<FragmentsDslBuilderExtender<Settings>>,
) {
  private val fragments = mutableListOf<SettingsEditorFragment<Settings, *>>()

  fun <C : JComponent> fragment(id: String, component: C, setup: Fragment<Settings, C>.() -> Unit): SettingsEditorFragment<Settings, C> {
    val description = Fragment<Settings, C>(id, component).apply(setup)
    val fragment = object : SettingsEditorFragment<Settings, C>(
      id, description.name, description.group ?: title, component, description.commandLinePosition,
      { s, c -> description.reset(s, c) }, { s, c -> description.apply(s, c) }, { s -> description.visible(s) }
    ) {
      override fun toggle(selected: Boolean) {
        super.toggle(selected)
        description.onToggle(selected)
      }
    }
    fragment.isRemovable = description.isRemovable
    fragment.actionHint = description.actionHint
    fragment.actionDescription = description.actionDescription
    description.editorGetter?.let { getter -> fragment.setEditorGetter { c -> getter(c) } }
    description.validation?.let { validation -> fragment.setValidation { s -> listOfNotNull(validation(s, component)) } }
    fragments += fragment
    return fragment
  }

  fun tag(id: String, name: String, setup: Tag<Settings>.() -> Unit): SettingsEditorFragment<Settings, TagButton> {
    val description = Tag<Settings>(id, name).apply(setup)
    val button = TagButton(name) {}
    description.toolTip?.let { button.setToolTip(it) }
    val fragment = SettingsEditorFragment<Settings, TagButton>(
      id, name, description.group ?: title, button, description.commandLinePosition,
      { s, c -> c.isVisible = description.getter(s) }, { s, c -> description.setter(s, c.isVisible) }, { s -> description.getter(s) }
    )
    fragment.isRemovable = description.isRemovable
    fragment.actionHint = description.actionHint
    fragment.actionDescription = description.actionDescription
    description.validation?.let { validation -> fragment.setValidation { s -> listOfNotNull(validation(s, button)) } }
    fragments += fragment
    return fragment
  }

  fun variantableTag(id: String, name: String, setup: VariantableTag<Settings>.() -> Unit): SettingsEditorFragment<Settings, TagButton> {
    val description = VariantableTag<Settings>(id, name).apply(setup)
    // A plain TagButton whose label shows the chosen variant stands in here; the platform gives
    // variantable tags a button that lets the user pick a variant from a menu.
    val button = TagButton(name) {}
    var chosen: VariantableTag.Variant<Settings>? = null
    val fragment = SettingsEditorFragment<Settings, TagButton>(
      id, name, description.group ?: title, button, description.commandLinePosition,
      { s, c ->
        chosen = description.variants.firstOrNull { it.selected(s) } ?: description.variants.firstOrNull()
        c.updateButton(chosen?.let { "$name: ${it.name}" } ?: name, null)
        c.isVisible = description.visible(s)
      },
      { s, c ->
        val selected = if (c.isVisible) chosen else description.variants.firstOrNull()
        description.variants.forEach { it.setter(s, it === selected) }
      },
      { s -> description.visible(s) }
    )
    fragment.isRemovable = description.isRemovable
    fragment.actionHint = description.actionHint
    fragment.actionDescription = description.actionDescription
    fragment.setValidation { s -> listOfNotNull(chosen?.validation?.invoke(s)) }
    fragments += fragment
    return fragment
  }

  fun group(id: String, name: String, setup: Group<Settings>.() -> Unit): NestedGroupFragment<Settings> {
    val description = Group<Settings>(id, name).apply(setup)
    val parentTitle = title
    val fragment = object : NestedGroupFragment<Settings>(id, name, description.group ?: parentTitle, { s -> description.visible(s) }) {
      override fun createChildren(): List<SettingsEditorFragment<Settings, *>> =
        FragmentsBuilder<Settings>(description.group ?: parentTitle, id, emptyList()).apply(description.children).build()

      override fun getChildrenGroupName(): String? = description.childrenGroupName ?: super.getChildrenGroupName()
    }
    fragment.isRemovable = description.isRemovable
    fragment.actionHint = description.actionHint
    fragment.actionDescription = description.actionDescription
    fragments += fragment
    return fragment
  }

  fun <F : SettingsEditorFragment<Settings, *>> customFragment(fragment: F): F {
    fragments += fragment
    return fragment
  }

  fun build(): List<SettingsEditorFragment<Settings, *>> {
    extenders.forEach { it.extend(this) }
    return fragments.toList()
  }
}
