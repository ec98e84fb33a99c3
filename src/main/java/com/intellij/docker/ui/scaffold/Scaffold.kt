/*
 * Builds a vertical Swing panel from stacked segments that the setup lambda registers during
 * construction. Each segment gets its own row, in registration order, with a one-pixel separator
 * between neighbours. Nested scrollable and custom segments fill resizable rows with no padding,
 * while list and simple segments get GAPS padding. All list segments of one Scaffold share a
 * single hover model, and refresh is passed on to every registered segment.
 */
package com.intellij.docker.ui.scaffold

import com.intellij.docker.ui.utils.withTreeBackground
import com.intellij.docker.ui.utils.withoutBorder
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.ui.OnePixelDivider
import com.intellij.ui.ColoredTextContainer
import com.intellij.ui.SeparatorComponent
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps

import java.awt.Dimension
import java.awt.event.ActionEvent

import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.ListModel

import org.jetbrains.annotations.Nls

@DockerScaffold
class Scaffold(setup: Scaffold.() -> Unit = {}) : ScaffoldSegment {
  // Marks segments that wrap a whole component, so the layout gives them resizable, unpadded cells
  // instead of GAPS.
  private interface InternalSegment : ScaffoldSegment

  companion object {
    /**
     * Padding applied around every segment that is not an InternalSegment.
     */
    val GAPS = UnscaledGaps(5, 8, 5, 8)
  }

  // Declared before init so that setup can already add to it; its order is the row order of the
  // panel.
  private val mySegments = mutableListOf<ScaffoldSegment>()

  // One instance is handed to every list segment created by this Scaffold, so they share hover
  // state.
  private val myListHoveredModel = ScaffoldListHoveredModel()

  // Must stay after the fields above and before component, since the panel reads mySegments when
  // it is built; segments added after construction never appear.
  init {
    setup()
  }

  // The panel is built right after setup; only the tree background is applied lazily.
  override val component: JComponent by lazy(
    panel {
      mySegments.forEachIndexed { index, segment ->
        val segmentRow = row {
          cell(segment.component)
            .align(Align.FILL)
            .also {
              if (segment is InternalSegment) {
                it.resizableColumn()
                it.customize(UnscaledGaps.EMPTY)
              }
              else {
                it.customize(GAPS)
              }
            }
        }
        if (segment is InternalSegment) {
          segmentRow.resizableRow()
        }
        // Adds separators only between segments, so three segments get two separators.
        if (index != mySegments.lastIndex) {
          row {
            cell(SeparatorComponent(0, OnePixelDivider.BACKGROUND, null))
              .align(AlignX.FILL)
              .customize(UnscaledGaps.EMPTY)
          }
        }
      }
    }::withTreeBackground
  )

  override fun refresh() {
    mySegments.forEach { it.refresh() }
  }

  @DockerScaffold
  fun scrollableSegment(setup: Scaffold.() -> Unit = {}) {
    // The nested Scaffold runs its own setup and builds its panel here; the wrapper delegates
    // refresh to it.
    val delegate = Scaffold(setup)
    mySegments.add(object : InternalSegment, ScaffoldSegment by delegate {
      override val component: JBScrollPane = JBScrollPane(delegate.component).withoutBorder().apply {
        // Fixes the preferred width at 500 while keeping the height the content asks for.
        preferredSize = Dimension(500, preferredSize.height)
      }
    })
  }

  fun customSegment(component: JComponent) {
    // The empty Scaffold delegate has no segments, so refresh on this wrapper does nothing.
    mySegments.add(object : InternalSegment, ScaffoldSegment by Scaffold() {
      override val component: JComponent = component
    })
  }

  @DockerScaffold
  fun <T> segment(model: ListModel<T>, setup: SegmentWithElements<T>.() -> Unit = {}): SegmentWithElements<T> {
    // Setup runs before the segment is registered, so a failing setup leaves nothing added.
    val elements = ScaffoldSegmentWithElements(myListHoveredModel, model)
    setup(elements)
    mySegments.add(elements)
    return elements
  }

  @DockerScaffold
  fun segment(setup: SimpleSegment.() -> Unit = {}): SimpleSegment {
    val builder = ScaffoldSimpleSegmentBuilder()
    setup(builder)
    mySegments.add(builder)
    return builder
  }

  @DockerScaffold
  interface SimpleSegment : ScaffoldSegment {
    companion object {
      /**
       * A no-op segment with an empty panel that ignores every call.
       */
      val EMPTY: SimpleSegment = object : SimpleSegment {
        override val component: JComponent = JPanel()

        override fun textFragment(setup: TextFragment.() -> Unit) {
        }

        override fun action(icon: Icon, name: String, isVisible: (() -> Boolean)?, action: Runnable) {
        }

        override fun action(action: AnAction) {
        }

        override fun additionalAction(name: String, icon: Icon?, action: Runnable) {
        }

        override fun additionalAction(action: AnAction) {
        }

        override fun button(icon: Icon, name: String, isVisible: (() -> Boolean)?, action: (ActionEvent) -> Unit) {
        }

        override fun button(icon: Icon, name: String, action: AnAction, isVisible: (() -> Boolean)?) {
        }

        override fun refresh() {
        }

      }
    }

    @DockerScaffold
    interface TextFragment : ColoredTextContainer {
      /**
       * When set, decides whether the fragment is shown.
       */
      var isVisiblePredicate: (() -> Boolean)?
    }

    fun textFragment(setup: TextFragment.() -> Unit)

    fun action(icon: Icon, @Nls name: String, isVisible: (() -> Boolean)? = null, action: Runnable)

    fun action(action: AnAction)
    fun additionalAction(@Nls name: String, icon: Icon? = null, action: Runnable)
    fun additionalAction(action: AnAction)

    fun button(icon: Icon, @Nls name: String, isVisible: (() -> Boolean)? = null, action: (ActionEvent) -> Unit)

    fun button(icon: Icon, @Nls name: String, action: AnAction, isVisible: (() -> Boolean)? = null)
  }

  @DockerScaffold
  interface SegmentWithElements<T> : SimpleSegment {
    @DockerScaffold
    var cellRenderer: ScaffoldCellRenderer<T>.(T) -> Unit

    @DockerScaffold
    var copyDataProvider: ((T) -> String)?
  }
}
