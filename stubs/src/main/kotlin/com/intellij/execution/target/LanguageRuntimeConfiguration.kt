// Stand-in for the IDE platform's LanguageRuntimeConfiguration: the settings of a language runtime on a target.
package com.intellij.execution.target

abstract class LanguageRuntimeConfiguration(val typeId: String) {
  var displayName: String = ""
}
