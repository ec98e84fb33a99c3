// Stand-in for the IDE platform's UI DSL entry point: panel { } builds a DialogPanel with its rows one under another.
@file:JvmName("BuilderKt")

package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.impl.PanelImpl

fun panel(init: Panel.() -> Unit): DialogPanel {
  val dialogPanel = DialogPanel()
  PanelImpl(dialogPanel, dialogPanel, null).init()
  return dialogPanel
}
