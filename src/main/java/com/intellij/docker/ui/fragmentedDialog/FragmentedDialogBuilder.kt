/*
 * Collects the options of a `Default` dialog in the order the DSL calls are made. Each call builds
 * one option or group bound to the shared settings and to the builder's activity listener. That
 * listener is a stable wrapper, so options made before the dialog installs its real listener still
 * reach it. `build` returns a copy of what was collected.
 */
package com.intellij.docker.ui.fragmentedDialog

import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog.UserActivityListener
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedAbstractDialogRemovableOptionBuilder
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogBooleanOptionBuilder
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogCommandlineBuilder
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogRemovableOptionBuilder
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogStaticOptionBuilder
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogTagsGroupBuilder
import com.intellij.execution.ui.TagButton
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nls
import javax.swing.JComponent
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The DSL marker stops lambdas of nested builders from implicitly calling this builder's methods.
 */
@FragmentedDialogDsl
@ApiStatus.Internal
class FragmentedDialogBuilder<S>(private val settings: S) {
  private val myOptions = mutableListOf<FragmentedDialogOption<*, S>>()
  /**
   * Reading this property always yields the same forwarding wrapper; assigning it only changes the
   * target.
   */
  private var myUserActivityListener by wrappedActivityListener()

  /**
   * Returns this builder, so the call can be chained before `apply(rowsProvider)`.
   */
  internal fun setUserActivityListener(listener: UserActivityListener): FragmentedDialogBuilder<S> {
    myUserActivityListener = listener
    return this
  }

  /**
   * Runs `setup` on the given builder, then builds it and appends the option.
   */
  fun <C : JComponent, B : FragmentedAbstractDialogRemovableOptionBuilder<C, S>> fragment(
    builder: B, setup: B.() -> Unit = {},
  ) {
    myOptions.add(builder.apply(setup).build())
  }

  fun <C : JComponent, B : FragmentedDialogStaticOptionBuilder<C, S>> staticFragment(
    builder: B, setup: B.() -> Unit = {},
  ) {
    myOptions.add(builder.apply(setup).build())
  }

  fun tag(
    @Nls name: String,
    @Nls text: String? = null,
    setup: FragmentedDialogBooleanOptionBuilder<TagButton, S>.() -> Unit = {},
  ) {
    // Clicking the tag reports activity with error hiding on, so a toggle clears the dialog's
    // error text.
    val button = TagButton(text ?: name, { myUserActivityListener.notifyAboutActivity(true) })
    fragment(FragmentedDialogBooleanOptionBuilder(name, button, settings, myUserActivityListener), setup)
  }

  fun tagsGroup(
    @Nls name: String,
    setup: FragmentedDialogTagsGroupBuilder<S>.() -> Unit = {},
  ) {
    myOptions.add(
      FragmentedDialogTagsGroupBuilder(settings, name, myUserActivityListener).apply(setup).build()
    )
  }

  fun <C : JComponent> staticFragment(
    component: C,
    setup: FragmentedDialogStaticOptionBuilder<C, S>.() -> Unit = {},
  ) {
    staticFragment(FragmentedDialogStaticOptionBuilder(component, settings, myUserActivityListener), setup)
  }

  fun <C : JComponent> fragment(
    @Nls name: String,
    component: C,
    setup: FragmentedDialogRemovableOptionBuilder<C, S>.() -> Unit = {},
  ) {
    // Showing or hiding this option just sets its component's visibility.
    fragment(
      FragmentedDialogRemovableOptionBuilder(name, component, settings, myUserActivityListener) { option, vis -> option.component.isVisible = vis },
      setup
    )
  }

  fun commandLine(
    @Nls command: String,
    setup: FragmentedDialogCommandlineBuilder<S>.() -> Unit,
  ) {
    myOptions += FragmentedDialogCommandlineBuilder(settings, command, myUserActivityListener).apply(setup).build()
  }

  /**
   * Returns a copy, so later DSL calls do not change a list already handed out.
   */
  internal fun build(): List<FragmentedDialogOption<*, S>> = myOptions.toList()

  // Always hands out the same wrapper, which forwards to the listener set last,
  // so options created before the listener is replaced still reach the current one.
  private fun wrappedActivityListener() =
    object : ReadWriteProperty<Any?, UserActivityListener> {
      // No-op until a listener is set, so activity reported earlier is dropped.
      private var myValue: UserActivityListener = UserActivityListener { }
      private val myWrapper = UserActivityListener { myValue.notifyAboutActivity(it) }

      override fun getValue(thisRef: Any?, property: KProperty<*>): UserActivityListener = myWrapper

      override fun setValue(thisRef: Any?, property: KProperty<*>, value: UserActivityListener) {
        myValue = value
      }
    }
}
