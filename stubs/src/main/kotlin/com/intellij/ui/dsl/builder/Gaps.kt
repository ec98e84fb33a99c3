// Stand-in for the IDE platform's UI DSL layout options (gaps, row layout, label position).
package com.intellij.ui.dsl.builder

enum class RightGap { SMALL, COLUMNS }

enum class BottomGap { NONE, SMALL, MEDIUM }

enum class TopGap { NONE, SMALL, MEDIUM }

enum class RowLayout { INDEPENDENT, LABEL_ALIGNED, PARENT_GRID }

enum class LabelPosition { LEFT, TOP }

const val DEFAULT_COMMENT_WIDTH: Int = 70
