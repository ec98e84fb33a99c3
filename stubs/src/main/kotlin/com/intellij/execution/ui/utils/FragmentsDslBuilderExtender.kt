// Stand-in for the IDE platform's FragmentsDslBuilderExtender: an extension that adds fragments to a builder with a matching id.
package com.intellij.execution.ui.utils

import com.intellij.openapi.extensions.ExtensionPointName

interface FragmentsDslBuilderExtender<Settings> {
  val id: String

  fun extend(builder: FragmentsBuilder<Settings>)

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<FragmentsDslBuilderExtender<*>> =
      ExtensionPointName.create("com.intellij.execution.fragmentsDslBuilderExtender")
  }
}
