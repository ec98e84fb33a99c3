// Stand-in for the IDE platform's SettingsKey: the id of an inlay provider's settings.
package com.intellij.codeInsight.hints

class SettingsKey<in T>(val id: String)
