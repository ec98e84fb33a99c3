/*
 * Holds a comma-separated list of service names in a text field whose button shows an add icon.
 * The expandable popup parses and joins text with the same helpers as parsedServices and
 * updateTextField. The loading, loaded and failure callbacks show status as text-field extensions.
 * Each callback first removes the current error extension, so at most one error is shown.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.i18n.DockerBundle.message
import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.components.fields.ExpandableTextField
import com.intellij.ui.components.fields.ExtendableTextComponent
import org.jetbrains.annotations.Nls
import javax.swing.Icon

class DockerComposeServicesField : TextFieldWithBrowseButton(ExpandableTextField(::parseServices, ::joinServices).apply {
  emptyText.setText(message("DockerComposeServicesField.empty.text"))
}) {
  val expandableTextField: ExpandableTextField = getChildComponent() as ExpandableTextField
  private var errorMessageExtension: ExtendableTextComponent.Extension? = null

  override fun getDefaultIcon(): Icon = AllIcons.General.InlineAdd

  override fun getHoveredIcon(): Icon = AllIcons.General.InlineAddHover

  // Left empty, so the field offers no file path completion.
  override fun installPathCompletion(fileChooserDescriptor: FileChooserDescriptor?, parent: Disposable?) {
  }

  // Blank or whitespace-only text yields an empty list without parsing.
  fun parsedServices(): MutableList<String> = mutableListOf<String>().also {
    val trimmedText = text.trim()
    if (trimmedText.isNotEmpty()) {
      it.addAll(parseServices(trimmedText))
    }
  }

  fun updateTextField(services: List<String>) {
    text = if (services.isEmpty()) "" else joinServices(services)
  }

  fun toggleService(service: String) {
    val parsedServices = parsedServices()
    // Removes the service if present and appends it otherwise. For example, "web, db" toggling db
    // becomes "web".
    if (parsedServices.contains(service)) parsedServices.remove(service) else parsedServices.add(service)
    updateTextField(parsedServices)
  }

  fun onServicesLoading() {
    removeErrorMessageExtension()
    expandableTextField.addExtension(loadingExtension)
  }

  fun onServicesSuccessfullyLoaded() {
    removeErrorMessageExtension()
    removeLoadingExtension()
  }

  fun onServicesLoadFailure(message: @Nls String) {
    removeErrorMessageExtension()
    removeLoadingExtension()

    // The new error extension is kept in errorMessageExtension so the next state change can remove
    // it.
    val errorMessageExtension = ExtendableTextComponent.Extension.create(AllIcons.General.BalloonError, message, null)
    expandableTextField.addExtension(errorMessageExtension)
    this.errorMessageExtension = errorMessageExtension
  }

  private fun removeErrorMessageExtension() {
    errorMessageExtension?.let {
      expandableTextField.removeExtension(it)
      errorMessageExtension = null
    }
  }

  private fun removeLoadingExtension() {
    expandableTextField.removeExtension(loadingExtension)
  }

  companion object {

    /**
     * One shared instance is used by every field, and it is removed by passing that same object.
     */
    private val loadingExtension = ExtendableTextComponent.Extension.create(AnimatedIcon.Default.INSTANCE, null, null)
  }
}

/**
 * Service names separated by commas, e.g. "web, db"; blank parts are dropped.
 */
private fun parseServices(text: String): List<String> = text.split(",").map { it.trim() }.filter { it.isNotEmpty() }

/**
 * Joins with ", ", so parseServices turns "web, db" back into [web, db].
 */
private fun joinServices(services: List<String>): String = services.joinToString(", ")
