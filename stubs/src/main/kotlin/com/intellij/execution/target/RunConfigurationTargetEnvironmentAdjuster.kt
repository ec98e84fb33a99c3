// Stand-in for the IDE platform's RunConfigurationTargetEnvironmentAdjuster: adjusts a target environment request for a run configuration.
package com.intellij.execution.target

import com.intellij.execution.configuration.AbstractRunConfiguration
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.projectRoots.Sdk

interface RunConfigurationTargetEnvironmentAdjuster {
  fun adjust(targetEnvironmentRequest: TargetEnvironmentRequest, runConfiguration: RunConfigurationBase<*>)

  fun providesAdditionalRunConfigurationUI(): Boolean = false

  fun createAdditionalRunConfigurationUI(runConfiguration: AbstractRunConfiguration, sdkGetter: () -> Sdk?): SettingsEditor<AbstractRunConfiguration>? = null

  interface Factory {
    fun isEnabledFor(sdk: Sdk): Boolean

    fun createAdjuster(sdk: Sdk): RunConfigurationTargetEnvironmentAdjuster?
  }
}
