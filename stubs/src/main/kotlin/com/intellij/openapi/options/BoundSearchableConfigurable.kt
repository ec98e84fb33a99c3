// Stand-in for the IDE platform's BoundSearchableConfigurable: a UI-DSL settings page with an id.
package com.intellij.openapi.options

abstract class BoundSearchableConfigurable(
  displayName: String,
  helpTopic: String,
  private val _id: String = helpTopic,
) : BoundConfigurable(displayName, helpTopic), SearchableConfigurable {
  override fun getId(): String = _id
}
