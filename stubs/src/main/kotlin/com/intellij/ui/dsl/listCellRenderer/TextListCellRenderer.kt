// Stand-in for the IDE platform's textListCellRenderer: a list renderer that shows the text a lambda gives for each item.
@file:JvmName("BuilderKt")

package com.intellij.ui.dsl.listCellRenderer

import java.awt.Component
import javax.swing.DefaultListCellRenderer
import javax.swing.JList
import javax.swing.ListCellRenderer

fun <T> textListCellRenderer(textExtractor: (T) -> String?): ListCellRenderer<T> = object : ListCellRenderer<T> {
  private val delegate = DefaultListCellRenderer()

  override fun getListCellRendererComponent(list: JList<out T>?, value: T, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component =
    delegate.getListCellRendererComponent(list, textExtractor(value) ?: "", index, isSelected, cellHasFocus)
}
