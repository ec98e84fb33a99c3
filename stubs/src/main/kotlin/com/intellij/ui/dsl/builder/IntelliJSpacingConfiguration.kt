// Stand-in for the IDE platform's IntelliJSpacingConfiguration: the standard gaps of the UI DSL, in pixels.
package com.intellij.ui.dsl.builder

open class IntelliJSpacingConfiguration {
  open val horizontalSmallGap: Int = 6
  open val horizontalDefaultGap: Int = 16
  open val verticalComponentGap: Int = 6
}
