// Stand-in for the IDE platform's Swing helpers in openapi.ui: list models as sequences and keyboard actions.
package com.intellij.openapi.ui

import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.JComponent
import javax.swing.KeyStroke
import javax.swing.ListModel

fun <E> ListModel<E>.asSequence(): Sequence<E> = sequence {
  for (i in 0 until size) yield(getElementAt(i))
}

fun JComponent.addKeyboardAction(vararg keyStrokes: KeyStroke, action: (ActionEvent) -> Unit) {
  val key = Any()
  for (keyStroke in keyStrokes) {
    getInputMap(JComponent.WHEN_FOCUSED).put(keyStroke, key)
  }
  actionMap.put(key, object : AbstractAction() {
    override fun actionPerformed(e: ActionEvent) = action(e)
  })
}
