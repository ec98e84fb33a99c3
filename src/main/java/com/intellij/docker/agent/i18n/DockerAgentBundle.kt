package com.intellij.docker.agent.i18n

import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey
import java.text.MessageFormat
import java.util.ResourceBundle
import java.util.function.Supplier

@NonNls
private const val BUNDLE = "messages.DockerAgentBundle"

/**
 * The texts of the agent, in messages/DockerAgentBundle.properties.
 */
class DockerAgentBundle private constructor() {
  companion object {
    private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle(BUNDLE) }

    /**
     * Without params the text is returned as written; with params it is a [MessageFormat] pattern.
     */
    @JvmStatic
    @Nls
    fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): String {
      val text = bundle.getString(key)
      return if (params.isEmpty()) text else MessageFormat.format(text, *params)
    }

    @JvmStatic
    fun messagePointer(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): Supplier<@Nls String> =
      Supplier { message(key, *params) }
  }
}
