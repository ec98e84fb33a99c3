package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogDsl
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogOption
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogOptionsGroup
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogRemovableOption
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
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
  internal val settings: S,
  @Nls private val command: String,
  userActivityListener: FragmentedDialog.UserActivityListener,
) : FragmentedDialogOptionBuilder<JPanel, S>() {
  private val myPanel = JPanel(MigLayout(LC().insets("0").gridGap("0", "0").fillX()))
  private val myComponents = mutableListOf<JComponent>()
  private val myOptions = mutableListOf<FragmentedDialogOption<*, S>>()
  /**
   * The listener handed to the options: an adapter that compares equal to any other adapter of
   * the same listener.
   */
  internal val myDelegate: FragmentedDialog.UserActivityListener = FragmentedDialogCommandlineBuilderMyDelegateClosure(userActivityListener)
  // The bound next for the fields that the extension functions below add.
  internal val myNext: (JComponent) -> JComponent = FragmentedDialogCommandlineBuilderClosure(this)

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

    @JvmName("setEmptyTextOf")
    fun setEmptyText(@Nls text: String) {
      emptyText = text
    }

    fun apply(f: (C, S) -> Unit) {
      apply = f
    }

    fun init(f: (C, S) -> Unit) {
      init = f
    }

    fun validation(f: (C, S) -> ValidationInfo?) {
      validation = f
    }

    override fun build(): FragmentedDialogOption<C, S> {
      emptyText?.let { (textField as? JBTextField)?.emptyText?.text = it }
      return super.build()
    }
  }

  /**
   * The option builder of a text field that can be removed from the line and added back through
   * the options popup; it also sets the field's placeholder.
   */
  @FragmentedDialogDsl
  class RemovableTextOptionBuilder<C : JComponent, S>(
    @Nls name: String,
    component: C,
    private val textField: JTextComponent,
    settings: S,
    userActivityListener: FragmentedDialog.UserActivityListener,
  ) : FragmentedDialogRemovableOptionBuilder<C, S>(name, component, settings, userActivityListener) {
    @Nls
    var emptyText: String? = null

    var isVisible: (S) -> Boolean
      get() = visible
      @JvmName("setIsVisible") set(value) {
        visible = value
      }

    fun apply(f: (C?, S) -> Unit) {
      apply = f
    }

    fun init(f: (C, S) -> Unit) {
      init = f
    }

    fun visible(f: (S) -> Boolean) {
      visible = f
    }

    fun validation(f: (C, S) -> ValidationInfo?) {
      validation = f
    }

    override fun build(): FragmentedDialogRemovableOption<C, S> {
      emptyText?.let { (textField as? JBTextField)?.emptyText?.text = it }
      return super.build()
    }
  }

  /**
   * The option builder of a flag: the option's text stands on the line while the flag is set.
   */
  @FragmentedDialogDsl
  class FlagOptionBuilder<S>(
    @Nls name: String,
    component: JBLabel,
    settings: S,
    userActivityListener: FragmentedDialog.UserActivityListener,
  ) : FragmentedDialogBooleanOptionBuilder<JBLabel, S>(name, component, settings, userActivityListener) {
    fun getter(f: (S) -> Boolean) {
      getter = f
    }

    fun setter(f: (S, Boolean) -> Unit) {
      setter = f
    }

    fun validation(f: (JBLabel, S) -> ValidationInfo?) {
      validation = f
    }
  }

  fun <C : JTextComponent> staticText(component: C, setup: TextOptionBuilder<C, S>.() -> Unit) {
    processTextComponent(TextOptionBuilder(component, component, settings, myDelegate).apply(setup).build(), component)
  }

  fun <C : JComboBox<*>> staticComboBox(component: C, setup: FragmentedDialogStaticOptionBuilder<C, S>.() -> Unit) {
    processComboBox(FragmentedDialogStaticOptionBuilder(component, settings, myDelegate).apply(setup).build(), component)
  }

  fun <C : JComboBox<*>> staticComboBoxWithLabel(component: C, @Nls label: String, setup: FragmentedDialogStaticOptionBuilder<ComponentWithLabel<C>, S>.() -> Unit) {
    val withLabel = ComponentWithLabel(component, label)
    processComboBox(FragmentedDialogStaticOptionBuilder(withLabel, settings, myDelegate).apply(setup).build(), component)
  }

  /**
   * A removable path field with a browse button, e.g. the host path of a volume binding.
   */
  fun <T : JTextComponent, C : ComponentWithBrowseButton<T>> textWithBrowseButton(
    component: C, @Nls title: String, setup: RemovableTextOptionBuilder<C, S>.() -> Unit,
  ) {
    val option = RemovableTextOptionBuilder(title, component, component.childComponent, settings, myDelegate).apply(setup).build()
    processTextWithBrowseButtonComponent(option, component)
  }

  /**
   * A removable flag, e.g. "ro" at the end of a volume binding.
   */
  fun flag(@Nls name: String, @Nls option: String, setup: FlagOptionBuilder<S>.() -> Unit) {
    val label = JBLabel(option).apply { font = JBUI.Fonts.create("Monospaced", UIUtil.getLabelFont().size) }
    add(FlagOptionBuilder(name, label, settings, myDelegate).apply(setup).build(), label, FragmentedDialogCommandlineBuilderFlagClosure2(this))
  }

  internal fun processTextComponent(option: FragmentedDialogOption<*, S>, component: JTextComponent) {
    add(option, component, FragmentedDialogCommandlineBuilderProcessTextComponentClosure(this))
  }

  private fun processComboBox(option: FragmentedDialogOption<*, S>, component: JComboBox<*>) {
    add(option, component, FragmentedDialogCommandlineBuilderProcessComboBoxClosure(this))
  }

  private fun processTextWithBrowseButtonComponent(option: FragmentedDialogOption<*, S>, component: ComponentWithBrowseButton<*>) {
    add(option, component, FragmentedDialogCommandlineBuilderProcessTextWithBrowseButtonComponentClosure(this))
  }

  /**
   * Adds the option's component to the line; [framed] gets the command-line frame, whose right
   * edge [next] decides. The component takes a share of the line's spare width by [pushWeight].
   */
  internal fun add(option: FragmentedDialogOption<*, S>, framed: JComponent, next: (JComponent) -> JComponent, pushWeight: Float = 100f) {
    myOptions += option
    myComponents += framed
    framed.border = withCmdBorder(next)
    myPanel.add(option.component, CC().growX().pushX(pushWeight).doIf(myComponents.size > 1) { gapLeft("0") })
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

fun <S, C : JTextComponent> FragmentedDialogCommandlineBuilder<S>.staticTextWithLabel(
  component: C, @Nls label: String, setup: FragmentedDialogCommandlineBuilder.TextOptionBuilder<FragmentedDialogCommandlineBuilder.ComponentWithLabel<C>, S>.() -> Unit,
) {
  val withLabel = FragmentedDialogCommandlineBuilder.ComponentWithLabel(component, label)
  processTextComponent(FragmentedDialogCommandlineBuilder.TextOptionBuilder(withLabel, component, settings, myDelegate).apply(setup).build(), component)
}

/**
 * A removable text field on the line, e.g. the host port of a port binding; a [grow] field takes a
 * double share of the line's spare width.
 */
fun <S> FragmentedDialogCommandlineBuilder<S>.text(
  component: JTextComponent, @Nls name: String, grow: Boolean = false,
  setup: FragmentedDialogCommandlineBuilder.RemovableTextOptionBuilder<JTextComponent, S>.() -> Unit,
) {
  val option = FragmentedDialogCommandlineBuilder.RemovableTextOptionBuilder(name, component, component, settings, myDelegate).apply(setup).build()
  add(option, component, myNext, if (grow) 200f else 100f)
}
