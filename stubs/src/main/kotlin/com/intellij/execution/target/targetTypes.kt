// Stand-in for the IDE platform's lookups from run-target and runtime configurations to their registered types.
package com.intellij.execution.target

fun TargetEnvironmentConfiguration.getTargetType(): TargetEnvironmentType<*> =
  TargetEnvironmentType.EXTENSION_NAME.extensionList.firstOrNull { it.id == typeId }
  ?: error("No target type registered for id '$typeId'")

fun LanguageRuntimeConfiguration.getRuntimeType(): LanguageRuntimeType<*>? =
  LanguageRuntimeType.EXTENSION_NAME.extensionList.firstOrNull { it.id == typeId }

@Suppress("UNCHECKED_CAST")
@get:JvmName("runtimeTypeOf")
val LanguageRuntimeConfiguration.runtimeType: LanguageRuntimeType<LanguageRuntimeConfiguration>?
  get() = getRuntimeType() as LanguageRuntimeType<LanguageRuntimeConfiguration>?
