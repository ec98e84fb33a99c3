// Stand-in for the IDE platform's TargetEnvironmentType: a kind of run target; it makes configurations, their UI and environment requests.
package com.intellij.execution.target

import com.intellij.ide.wizard.AbstractWizardStepEx
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import javax.swing.Icon
import javax.swing.JComponent

abstract class TargetEnvironmentType<C : TargetEnvironmentConfiguration>(val id: String) {
  abstract val displayName: String

  abstract val icon: Icon

  open val helpTopic: String?
    get() = null

  abstract fun createDefaultConfig(): C

  abstract fun createSerializer(config: C): PersistentStateComponent<*>

  abstract fun createConfigurable(project: Project,
                                  config: C,
                                  defaultLanguage: LanguageRuntimeType<*>?,
                                  parentConfigurable: Configurable?): Configurable

  open fun providesNewWizard(project: Project, runtimeType: LanguageRuntimeType<*>?): Boolean = false

  open fun createStepsForNewWizard(project: Project, configToConfigure: C, runtimeType: LanguageRuntimeType<*>?): List<AbstractWizardStepEx>? = null

  open fun createVolumeContributionUI(): TargetSpecificVolumeContributionUI? = null

  abstract fun createEnvironmentRequest(project: Project?, config: C): TargetEnvironmentRequest

  open fun duplicateConfig(config: C): C = duplicateTargetConfiguration(this, config)

  interface TargetSpecificVolumeData {
    fun toStorableMap(): Map<String, String>
  }

  interface TargetSpecificVolumeContributionUI {
    fun createComponent(): JComponent

    fun resetFrom(storedData: Map<String, String>)

    fun getConfiguredValue(): TargetSpecificVolumeData
  }

  companion object {
    @JvmField
    val EXTENSION_NAME: ExtensionPointName<TargetEnvironmentType<*>> = ExtensionPointName.create("com.intellij.executionTargetType")

    @JvmStatic
    fun <C : TargetEnvironmentConfiguration> duplicateTargetConfiguration(type: TargetEnvironmentType<C>, template: C): C {
      val copy = type.createDefaultConfig()
      @Suppress("UNCHECKED_CAST")
      val state = (type.createSerializer(template) as PersistentStateComponent<Any>).state
      if (state != null) {
        @Suppress("UNCHECKED_CAST")
        (type.createSerializer(copy) as PersistentStateComponent<Any>).loadState(state)
      }
      copy.displayName = template.displayName
      // The copy receives the template's own runtime configuration objects, so both configurations
      // share them; the platform instead duplicates each runtime through its runtime type.
      template.runtimes.resolvedConfigs().forEach { copy.runtimes.addConfig(it) }
      return copy
    }
  }
}
