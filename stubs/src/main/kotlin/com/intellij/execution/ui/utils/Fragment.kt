// Stand-in for the IDE platform's fragment descriptions (Fragment, Tag, VariantableTag, Group) used by FragmentsBuilder.
package com.intellij.execution.ui.utils

import com.intellij.execution.ui.TagButton
import com.intellij.openapi.ui.ValidationInfo
import javax.swing.JComponent

abstract class AbstractFragmentBuilder<Settings>(val id: String, var name: String?) {
  var group: String? = null
  var actionHint: String? = null
  var actionDescription: String? = null
  var visible: (Settings) -> Boolean = { true }
  var isRemovable: Boolean = true
  var commandLinePosition: Int = 0

  var isVisible: (Settings) -> Boolean
    @JvmName("getIsVisible") get() = visible
    @JvmName("setIsVisible") set(value) {
      visible = value
    }

  var removable: Boolean
    @JvmName("getRemovableAlias") get() = isRemovable
    @JvmName("setRemovableAlias") set(value) {
      isRemovable = value
    }
}

class Fragment<Settings, Component : JComponent>(id: String, internal val fragmentComponent: Component) : AbstractFragmentBuilder<Settings>(id, null) {
  var reset: (Settings, Component) -> Unit = { _, _ -> }
  var apply: (Settings, Component) -> Unit = { _, _ -> }
  var validation: ((Settings, Component) -> ValidationInfo?)? = null
  var editorGetter: ((Component) -> JComponent)? = null
  var onToggle: (Boolean) -> Unit = {}
}

class Tag<Settings>(id: String, name: String) : AbstractFragmentBuilder<Settings>(id, name) {
  var getter: (Settings) -> Boolean = { false }
  var setter: (Settings, Boolean) -> Unit = { _, _ -> }
  var validation: ((Settings, TagButton) -> ValidationInfo?)? = null
  var toolTip: String? = null
}

class VariantableTag<Settings>(id: String, name: String) : AbstractFragmentBuilder<Settings>(id, name) {
  class Variant<Settings>(
    val key: Any,
    val name: String,
    val hint: String?,
    val description: String?,
    val selected: (Settings) -> Boolean,
    val setter: (Settings, Boolean) -> Unit,
    val validation: ((Settings) -> ValidationInfo?)?,
  )

  val variants: MutableList<Variant<Settings>> = mutableListOf()

  fun variant(
    key: Any,
    name: String,
    hint: String? = null,
    description: String? = null,
    selected: (Settings) -> Boolean,
    setter: (Settings, Boolean) -> Unit = { _, _ -> },
    validation: ((Settings) -> ValidationInfo?)? = null,
  ) {
    variants += Variant(key, name, hint, description, selected, setter, validation)
  }
}

class Group<Settings>(id: String, name: String) : AbstractFragmentBuilder<Settings>(id, name) {
  var childrenGroupName: String? = null
  var children: FragmentsBuilder<Settings>.() -> Unit = {}
}
