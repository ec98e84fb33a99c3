// Stand-in for the IDE platform's UI DSL alignments (Align, AlignX, AlignY): how a cell fills its space.
package com.intellij.ui.dsl.builder

interface Align {
  companion object {
    @JvmField
    val FILL: Align = AlignBoth(AlignX.FILL, AlignY.FILL)

    @JvmField
    val CENTER: Align = AlignBoth(AlignX.CENTER, AlignY.CENTER)
  }
}

data class AlignBoth(val alignX: AlignX, val alignY: AlignY) : Align

sealed class AlignX : Align {
  object LEFT : AlignX()
  object CENTER : AlignX()
  object RIGHT : AlignX()
  object FILL : AlignX()
}

sealed class AlignY : Align {
  object TOP : AlignY()
  object CENTER : AlignY()
  object BOTTOM : AlignY()
  object FILL : AlignY()
}
