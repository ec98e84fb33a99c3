/*
 * Base for a dialog option that wraps one Swing component and adds visibility, user-activity
 * tracking and background validation. Subclasses write settings in doPerformApply. performApply
 * then validates when the option's own settings are applied. Validation computes a ValidationInfo
 * on a pooled thread and attaches it to the wrapped inner editor where needed. It then records
 * validity in a volatile flag read by isValid and shows the message on the EDT. installWatcher and
 * uninstallWatcher start and drop the activity watcher.
 */
package com.intellij.docker.ui.fragmentedDialog

import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogCommandlineBuilder
import com.intellij.docker.utils.onPooledThread
import com.intellij.execution.ui.TagButton
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.UserActivityWatcher
import com.intellij.util.ui.UIUtil

import javax.swing.JComponent

import org.jetbrains.annotations.Nls

abstract class FragmentedDialogAbstractSimpleOption<C : JComponent, T>(component: C,
                                                                       @Nls tooltip: String?,
                                                                       settings: T,
                                                                       private val validation:  (component: C, settings: T) -> ValidationInfo?,
                                                                       private val visible: (settings: T) -> Boolean,
                                                                       computeFocusableComponent: (component: C) -> JComponent,
                                                                       private val userActivityListener: FragmentedDialog.UserActivityListener) :
  FragmentedDialogOption<C, T>(component, tooltip, settings, computeFocusableComponent) {

  /**
   * Set by installWatcher and cleared by uninstallWatcher; clearing only drops the reference.
   */
  private var myWatcher: UserActivityWatcher? = null

  /**
   * Created on first use, with this option as its parent disposable.
   */
  private val myValidator by lazy { ComponentValidator(this) }

  @Volatile
  private var myIsValid = true

  override fun isValid(): Boolean = myIsValid

  override fun uninstallWatcher() {
    myWatcher = null
  }

  override fun installWatcher() {
    myWatcher = UserActivityWatcher().apply {
      register(component)
      // Every user edit reports activity with false; the listener is tied to this option's
      // lifetime.
      addUserActivityListener({ userActivityListener.notifyAboutActivity(false) }, this@FragmentedDialogAbstractSimpleOption)
    }
  }

  override fun isTag(): Boolean {
    return component is TagButton
  }

  override fun refreshVisibility() {
    component.isVisible = visible(settings)
  }

  protected abstract fun doPerformApply(settings: T?)

  override fun performApply(settings: T?) {
    doPerformApply(settings)
    // Validation runs only for the option's own settings or when none are given, not when applying
    // into another settings object.
    if (settings == null || settings === this.settings) {
      validate()
    }
  }

  private fun validate() {
    if (component.isVisible) {
      // The validation callback runs off the EDT.
      onPooledThread {
        val validationInfo = validation(component, settings)?.let {
          // Messages without a target are bound to the component, or to the inner editor of a
          // labeled wrapper.
          if (it.component == null) {
            // attach the message to the inner editor of wrapped components
            val componentForValidationInfo = when (component) {
              is LabeledComponent<*> -> (component as LabeledComponent<*>).component
              is FragmentedDialogCommandlineBuilder.ComponentWithLabel<*> -> (component as FragmentedDialogCommandlineBuilder.ComponentWithLabel<*>).component
              else -> component
            }
            it.forComponent(componentForValidationInfo)
          }
          else {
            it
          }
        }
        if (validationInfo != null) {
          validationInfo.component!!.let { target ->
            myIsValid = validationInfo.warning
            // Installs only when the target has no validator yet, so repeated runs don't stack
            // validators.
            if (ComponentValidator.getInstance(target).isEmpty) {
              // Picks an outline provider so the error border surrounds the visible editor; other
              // targets keep the default outline.
              when (target) {
                is ComponentWithBrowseButton<*> -> myValidator.withOutlineProvider(ComponentValidator.CWBB_PROVIDER)
                is TagButton -> myValidator.withOutlineProvider(TagButton.COMPONENT_VALIDATOR_TAG_PROVIDER)
                is FragmentedDialogCommandlineBuilder.ComponentWithLabel<*> -> myValidator.withOutlineProvider { c ->
                  (c as FragmentedDialogCommandlineBuilder.ComponentWithLabel<*>).component
                }
              }
              myValidator.installOn(target)
            }
          }
        }
        else {
          myIsValid = true
        }
        // Runs with null too, which clears an earlier message.
        UIUtil.invokeLaterIfNeeded {
          myValidator.updateInfo(validationInfo)
        }
      }
    } else {
      // Hidden components skip validation and count as valid.
      myIsValid = true
    }
  }
}
