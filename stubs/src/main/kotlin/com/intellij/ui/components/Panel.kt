// Stand-in for the IDE platform's components.Panel: a JPanel with an optional title and layout.
package com.intellij.ui.components

import java.awt.BorderLayout
import java.awt.LayoutManager
import javax.swing.JPanel

open class Panel(title: String? = null, layout: LayoutManager? = BorderLayout()) : JPanel(layout)
