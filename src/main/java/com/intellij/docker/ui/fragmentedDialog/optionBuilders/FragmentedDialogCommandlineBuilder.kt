package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogDsl
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogOption
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogOptionsGroup
import com.intellij.ui.JBColor
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import java.awt.BorderLayout
import java.awt.Graphics2D
import java.awt.geom.Line2D
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.text.JTextComponent
import net.miginfocom.layout.CC
import net.miginfocom.layout.LC
import net.miginfocom.swing.MigLayout
import org.jetbrains.annotations.Nls

/**
 * Lays out one command line: the command text followed by the components of its options, framed
 * so that they read as one line, e.g. "docker network create [name]".
 */
@FragmentedDialogDsl
class FragmentedDialogCommandlineBuilder<S>(
  private val settings: S,
  @Nls private val command: String,
  private val userActivityListener: FragmentedDialog.UserActivityListener,
) : FragmentedDialogOptionBuilder<JPanel, S>() {
  private val myPanel = JPanel(MigLayout(LC().insets("0").gridGap("0", "0").fillX()))
  private val myComponents = mutableListOf<JComponent>()
  private val myOptions = mutableListOf<FragmentedDialogOption<*, S>>()

  /**
   * A component with a fixed label before it, e.g. the network name before the container field.
   */
  class ComponentWithLabel<C : JComponent>(val component: C, @Nls label: String) : JPanel(BorderLayout()) {
    init {
      isOpaque = false
      add(JBLabel(label).apply { border = JBUI.Borders.empty(0, 6) }, BorderLayout.WEST)
      add(component, BorderLayout.CENTER)
    }
  }

  /**
   * The option builder of a text field, which also sets the field's placeholder.
   */
  @FragmentedDialogDsl
  class TextOptionBuilder<C : JComponent, S>(
    component: C,
    private val textField: JTextComponent,
    settings: S,
    userActivityListener: FragmentedDialog.UserActivityListener,
  ) : FragmentedDialogStaticOptionBuilder<C, S>(component, settings, userActivityListener) {
    @Nls
    var emptyText: String? = null

    override fun build(): FragmentedDialogOption<C, S> {
      emptyText?.let { (textField as? JBTextField)?.emptyText?.text = it }
      return super.build()
    }
  }

  fun <C : JTextComponent> staticText(component: C, setup: TextOptionBuilder<C, S>.() -> Unit) {
    add(TextOptionBuilder(component, component, settings, userActivityListener).apply(setup).build(), component)
  }

  fun <C : JTextComponent> staticTextWithLabel(component: C, @Nls label: String, setup: TextOptionBuilder<ComponentWithLabel<C>, S>.() -> Unit) {
    val withLabel = ComponentWithLabel(component, label)
    add(TextOptionBuilder(withLabel, component, settings, userActivityListener).apply(setup).build(), component)
  }

  fun <C : JComboBox<*>> staticComboBox(component: C, setup: FragmentedDialogStaticOptionBuilder<C, S>.() -> Unit) {
    add(FragmentedDialogStaticOptionBuilder(component, settings, userActivityListener).apply(setup).build(), component)
  }

  fun <C : JComboBox<*>> staticComboBoxWithLabel(component: C, @Nls label: String, setup: FragmentedDialogStaticOptionBuilder<ComponentWithLabel<C>, S>.() -> Unit) {
    val withLabel = ComponentWithLabel(component, label)
    add(FragmentedDialogStaticOptionBuilder(withLabel, settings, userActivityListener).apply(setup).build(), component)
  }

  /**
   * Adds the option's component to the line; [framed] gets the command-line frame.
   */
  private fun add(option: FragmentedDialogOption<*, S>, framed: JComponent) {
    myOptions += option
    myComponents += framed
    framed.border = withCmdBorder(::next)
    myPanel.add(option.component, CC().growX().pushX().doIf(myComponents.size > 1) { gapLeft("0") })
  }

  /**
   * The framed component that follows [component] on the line, or [component] itself when it is the
   * last visible one.
   */
  fun next(component: JComponent): JComponent {
    val index = myComponents.indexOf(component)
    return myComponents.drop(index + 1).firstOrNull { it.isShowing || it.isVisible } ?: component
  }

  override fun build(): FragmentedDialogOptionsGroup<S> {
    val commandLabel = JBLabel(command).apply {
      font = JBUI.Fonts.create("Monospaced", UIUtil.getLabelFont().size)
      border = JBUI.Borders.emptyRight(6)
    }
    myPanel.add(commandLabel, CC(), 0)
    return FragmentedDialogOptionsGroup(myPanel, null, settings, myOptions.toList()) { panel ->
      myOptions.firstOrNull { it.component.isVisible }?.focusableComponent ?: panel
    }
  }

  companion object {
    fun withCmdBorder(next: (JComponent) -> JComponent): FragmentedDialogCommandlineBuilderCompanionWithCmdBorderClosure =
      FragmentedDialogCommandlineBuilderCompanionWithCmdBorderClosure(next)

    /**
     * Frames [field]; the right edge is left out when another field follows, so that adjacent
     * fields share one edge. An [active] (focused) field is framed in the focus colour.
     */
    fun paintCmdBorder(field: JComponent, g2: Graphics2D, x: Int, y: Int, width: Int, height: Int, active: Boolean,
                       next: (JComponent) -> JComponent) {
      val g = g2.create() as Graphics2D
      try {
        g.color = if (active) JBUI.CurrentTheme.Focus.focusColor() else JBColor.border()
        val left = x + lw / 2
        val top = y + lw / 2
        val right = x + width - lw / 2
        val bottom = y + height - lw / 2
        g.draw(Line2D.Float(left, top, right, top))
        g.draw(Line2D.Float(left, bottom, right, bottom))
        g.draw(Line2D.Float(left, top, left, bottom))
        if (active || next(field) === field) {
          g.draw(Line2D.Float(right, top, right, bottom))
        }
      }
      finally {
        g.dispose()
      }
    }
  }
}
