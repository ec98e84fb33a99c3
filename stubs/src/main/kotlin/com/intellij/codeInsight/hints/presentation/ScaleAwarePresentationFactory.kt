// Stand-in for the IDE platform's ScaleAwarePresentationFactory: wraps presentations in containers, insets and icons.
package com.intellij.codeInsight.hints.presentation

import com.intellij.codeInsight.hints.InlayPresentationFactory
import com.intellij.openapi.editor.Editor
import java.awt.Color
import javax.swing.Icon

/**
 * Each method ignores its padding, corner, colour, alpha and inset arguments and returns a
 * labelled Part, unlike the platform factory, which builds presentations that draw them.
 */
class ScaleAwarePresentationFactory(val editor: Editor, private val delegate: PresentationFactory) {
  fun lineCentered(presentation: InlayPresentation): InlayPresentation =
    PresentationFactory.Part("lineCentered", null, presentation)

  fun container(
    presentation: InlayPresentation,
    padding: InlayPresentationFactory.Padding? = null,
    roundedCorners: InlayPresentationFactory.RoundedCorners? = null,
    background: Color? = null,
    backgroundAlpha: Float = 0.55f,
  ): InlayPresentation = PresentationFactory.Part("container", null, presentation)

  fun inset(presentation: InlayPresentation, left: Int = 0, right: Int = 0, top: Int = 0, down: Int = 0): InlayPresentation =
    PresentationFactory.Part("inset", null, presentation)

  fun smallScaledIcon(icon: Icon): InlayPresentation = PresentationFactory.Part("icon", icon.toString())
}
