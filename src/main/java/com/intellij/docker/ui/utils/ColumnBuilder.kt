/*
 * Collects table column definitions for rows of type T and hands them out as an array of
 * ColumnInfo. Each column or booleanColumn call adds one anonymous ColumnInfo. That ColumnInfo
 * reads cells through the getter, writes through the optional setter, and creates a renderer and
 * editor on each request. build then returns the columns in the order they were added.
 */
package com.intellij.docker.ui.utils

import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.BooleanTableCellEditor
import com.intellij.ui.BooleanTableCellRenderer
import com.intellij.util.ui.ColumnInfo
import org.jetbrains.annotations.Nls
import java.util.Comparator
import javax.swing.DefaultCellEditor
import javax.swing.JTextField
import javax.swing.table.DefaultTableCellRenderer
import javax.swing.table.TableCellEditor
import javax.swing.table.TableCellRenderer

class ColumnBuilder<T> {
  private val myColumns: MutableList<ColumnInfo<T, *>> = ArrayList()

  /**
   * Adds a text column and returns the result of appending it to the list. Leaving out the setter
   * makes the column read-only.
   */
  fun column(@NlsContexts.ColumnName title: String,
             getter: (T) -> String,
             setter: ((T, String) -> Unit)? = null,
             @Nls tooltip: String? = null,
             comparator: Comparator<T>? = null): Boolean {
    return myColumns.add(object : ColumnInfo<T, String>(title) {
      override fun getRenderer(item: T): TableCellRenderer {
        return DefaultTableCellRenderer()
      }

      override fun getEditor(item: T): TableCellEditor {
        return DefaultCellEditor(JTextField())
      }

      override fun getComparator(): Comparator<T>? {
        return comparator
      }

      override fun valueOf(item: T): String {
        return getter(item)
      }

      override fun isCellEditable(item: T): Boolean {
        // Editability depends only on whether a setter was supplied, not on the row. Without a
        // setter, setValue's null-safe call does nothing.
        return setter != null
      }

      override fun getTooltipText(): String? = tooltip

      override fun setValue(item: T, value: String) {
        setter?.invoke(item, value)
      }
    })
  }

  /**
   * Works like column, but the cell value is a Boolean and uses the boolean table cell renderer
   * and editor.
   */
  fun booleanColumn(@NlsContexts.ColumnName title: String,
             getter: (T) -> Boolean,
             setter: ((T, Boolean) -> Unit)? = null,
             @Nls tooltip: String? = null,
             comparator: Comparator<T>? = null): Boolean {
    return myColumns.add(object : ColumnInfo<T, Boolean>(title) {
      override fun getRenderer(item: T): TableCellRenderer {
        return BooleanTableCellRenderer()
      }

      override fun getEditor(item: T): TableCellEditor {
        return BooleanTableCellEditor()
      }

      override fun getComparator(): Comparator<T>? {
        return comparator
      }

      override fun valueOf(item: T): Boolean {
        return getter(item)
      }

      override fun isCellEditable(item: T): Boolean {
        return setter != null
      }

      override fun getTooltipText(): String? = tooltip

      override fun setValue(item: T, value: Boolean) {
        setter?.invoke(item, value)
      }
    })
  }

  /**
   * Returns an array copy in insertion order. Columns added after this call do not appear in an
   * array built earlier.
   */
  internal fun build(): Array<ColumnInfo<T, *>> {
    return myColumns.toTypedArray()
  }
}
