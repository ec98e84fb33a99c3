/*
 * Builds a segment that puts the delegate's simple segment in a row above a full-width list of the
 * model's elements, on the tree background. The list draws each element through cellRenderer and
 * copies through copyDataProvider. cellRenderer is read once, when component is first built.
 * copyDataProvider is read on every copy.
 */
package com.intellij.docker.ui.scaffold

import com.intellij.docker.agent.util.initOnceOrDefault
import com.intellij.docker.agent.util.initOnceOrNull
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.docker.ui.utils.withBackground
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBList
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.UIUtil
import java.awt.datatransfer.StringSelection
import javax.swing.JComponent
import javax.swing.ListModel

internal class ScaffoldSegmentWithElements<T>(
  private val myListHoveredModel: ScaffoldListHoveredModel,
  private val model: ListModel<T>,

  private val delegate: ScaffoldSimpleSegmentBuilder = ScaffoldSimpleSegmentBuilder(),
) : Scaffold.SegmentWithElements<T>, Scaffold.SimpleSegment by delegate {
  // Renders the element's string form until a custom renderer is set
  override var cellRenderer: ScaffoldCellRenderer<T>.(T) -> Unit by initOnceOrDefault {
    { append(it.toString().asNlsSafe(), SimpleTextAttributes.REGULAR_ATTRIBUTES) }
  }

  override val component: JComponent by lazy {
    panel {
      row {
        cell(delegate.component).align(AlignX.FILL)
      }
      row {
        cell(object : JBList<T>(model) {
          init {
            putClientProperty(AnimatedIcon.ANIMATION_IN_RENDERER_ALLOWED, true)
            // Lets clicks on tagged fragments inside rendered cells reach their tags.
            ScaffoldTagMouseListener().installOn(this)
            // The renderer gets the cellRenderer value current at this moment. A renderer assigned
            // after component is first read never reaches this list.
            ScaffoldCellRenderer(myListHoveredModel, this@ScaffoldSegmentWithElements.cellRenderer).installTo(this)
          }

          // With a provider, the selected elements a and b are copied as "p(a)\np(b)". Without
          // one, the list's own copy is used.
          override fun doCopyToClipboardAction() {
            // Read into a local so the null check applies to the value that is used.
            val dataProvider = copyDataProvider
            if (dataProvider != null) {
              CopyPasteManager.getInstance().setContents(
                StringSelection(selectedValuesList.joinToString(separator = "\n", transform = dataProvider))
              )
            }
            else {
              super.doCopyToClipboardAction()
            }
          }
        }).align(AlignX.FILL)
      }
    }.withBackground(UIUtil.getTreeBackground())
  }

  /**
   * Stays null until assigned, which keeps the default copy behaviour.
   */
  override var copyDataProvider by initOnceOrNull<(T) -> String>()
}
