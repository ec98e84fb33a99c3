/*
 * Shared helpers for scaffold segments: a scaled small gap, a cell width that includes that gap,
 * and wrapping an action for a component.
 */
@file:JvmName("ScaffoldSimpleSegmentBuilderKt")

package com.intellij.docker.ui.scaffold

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.IntelliJSpacingConfiguration
import com.intellij.ui.scale.JBUIScale
import com.intellij.ui.util.minimumWidth
import javax.swing.JComponent

private val DEFAULT_SPACING_CONFIG: IntelliJSpacingConfiguration = IntelliJSpacingConfiguration()

/**
 * Computed on every read, so it follows the current UI scale.
 */
internal val SMALL_GAP: Int
  get() = JBUIScale.scale(DEFAULT_SPACING_CONFIG.horizontalSmallGap)

/**
 * For example, a minimum width of 80 and a scaled gap of 6 give 86.
 */
internal val <T : JComponent> Cell<T>.minimumWidthWithGap: Int
  get() = component.minimumWidth + SMALL_GAP

internal fun AnAction.toAction(component: JComponent): AnActionWrapper = AnActionWrapper(this, component)
