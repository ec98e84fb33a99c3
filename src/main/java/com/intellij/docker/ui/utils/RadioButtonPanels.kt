/*
 * Builds a vertical stack of radio options, each a button with an optional beta icon and an
 * attached component. addRadioButton adds the button to the caller's group and inserts the row at
 * the requested position; the component's enabled state is set here only from the initial
 * selection.
 */
package com.intellij.docker.ui.utils

import com.intellij.icons.AllIcons
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.Panel
import com.intellij.util.ui.UIUtil

import javax.swing.ButtonGroup
import javax.swing.JComponent
import javax.swing.JPanel

import kotlin.math.min

import net.miginfocom.layout.CC
import net.miginfocom.layout.LC
import net.miginfocom.swing.MigLayout

fun newRadioButtonPanel() : JPanel {
    return Panel(layout = MigLayout(LC().noGrid().insets("0 10 0 0").gridGap("0", "0")))
}


fun JPanel.addRadioButton(
    component: JComponent,
    label: @NlsContexts.RadioButton String,
    index: Int,
    selected: Boolean,
    buttonsGroup: ButtonGroup,
    isBeta: Boolean
): JBRadioButton {
    val isPanel = component is DialogPanel

    // Dialog panels get an 8px top inset and go on a new line indented 15px; other components stay
    // beside the button.
    val wrapper = Panel(layout = MigLayout(LC().noGrid().insets(if (isPanel) "8 0 5 5" else "5 0 5 5").gridGap("0", "0")))

    val button = JBRadioButton(label).apply {
        isSelected = selected
    }
    buttonsGroup.add(button)
    // Recursively enables or disables the component and its children to match the initial
    // selection.
    UIUtil.setEnabled(component, button.isSelected, true)

    wrapper.add(button)
    if (isBeta) {
        wrapper.add(JBLabel(AllIcons.General.Beta))
    }
    wrapper.add(
        component,
        if (isPanel) {
            CC().newline().pad(0, 15, 0, 0)
        } else {
            null
        }
    )

    // Clamping lets callers append with a large index: index 5 with 2 rows inserts at 2.
    add(wrapper, "wrap", min(index, this.components.size))

    revalidate()
    repaint()

    return button
}
