// Stand-in for the IDE platform's UI DSL listCellRenderer: a list renderer set up by a lambda on a label.
@file:JvmName("ListCellRenderersKt")

package com.intellij.ui.dsl.builder

import java.awt.Component
import javax.swing.DefaultListCellRenderer
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.ListCellRenderer

fun <T> listCellRenderer(renderer: JLabel.(T) -> Unit): ListCellRenderer<T> = object : ListCellRenderer<T> {
  private val delegate = DefaultListCellRenderer()

  override fun getListCellRendererComponent(list: JList<out T>?, value: T, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component {
    val label = delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus) as JLabel
    label.renderer(value)
    return label
  }
}
