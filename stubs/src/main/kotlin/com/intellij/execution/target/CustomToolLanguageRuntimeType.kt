// Stand-in for the IDE platform's CustomToolLanguageRuntimeType: the runtime type of a custom tool on a target.
package com.intellij.execution.target

open class CustomToolLanguageRuntimeType : LanguageRuntimeType<LanguageRuntimeConfiguration>(TYPE_ID) {
  override val displayName: String
    get() = "Custom tool"

  companion object {
    const val TYPE_ID: String = "CustomToolLanguageRuntime"
  }
}
