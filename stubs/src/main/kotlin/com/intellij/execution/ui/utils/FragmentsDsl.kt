// Stand-in for the IDE platform's fragments DSL: fragments { } builds the fragments of a fragmented settings editor.
@file:JvmName("FragmentsDslKt")

package com.intellij.execution.ui.utils

import com.intellij.execution.ui.SettingsEditorFragment

fun <Settings> fragments(title: String? = null, id: String, setup: FragmentsBuilder<Settings>.() -> Unit): List<SettingsEditorFragment<Settings, *>> =
  FragmentsBuilder<Settings>(title, id, emptyList()).apply(setup).build()
