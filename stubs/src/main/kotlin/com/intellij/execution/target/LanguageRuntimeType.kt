// Stand-in for the IDE platform's LanguageRuntimeType: a kind of language runtime on a target; it may introspect a target.
package com.intellij.execution.target

import com.intellij.execution.process.ProcessOutput
import com.intellij.openapi.extensions.ExtensionPointName
import java.util.concurrent.CompletableFuture

abstract class LanguageRuntimeType<C : LanguageRuntimeConfiguration>(val id: String) {
  abstract val displayName: String

  open fun createIntrospector(config: C): Introspector<C>? = null

  interface Introspector<C : LanguageRuntimeConfiguration> {
    fun introspect(subject: Introspectable): CompletableFuture<C?>
  }

  abstract class Introspectable {
    open val targetPlatform: CompletableFuture<TargetPlatform>?
      get() = null

    open fun promiseEnvironmentVariable(varName: String): CompletableFuture<String?> = CompletableFuture.completedFuture(null)

    open fun promiseExecuteScript(script: List<String>): CompletableFuture<ProcessOutput> =
      CompletableFuture.failedFuture(UnsupportedOperationException("Scripts cannot be run here"))
  }

  companion object {
    @JvmField
    val EXTENSION_NAME: ExtensionPointName<LanguageRuntimeType<*>> = ExtensionPointName.create("com.intellij.executionTargetLanguageRuntimeType")
  }
}
