// Stand-in for the IDE platform's TargetEnvironmentConfiguration: a saved run target of some type, with its language runtimes.
package com.intellij.execution.target

import java.util.UUID

abstract class TargetEnvironmentConfiguration(val typeId: String) {
  var displayName: String = ""

  var uuid: String = UUID.randomUUID().toString()

  val runtimes: ContributedConfigurationsList<LanguageRuntimeConfiguration, LanguageRuntimeType<*>> = ContributedConfigurationsList()

  open var projectRootOnTarget: String = ""
}
