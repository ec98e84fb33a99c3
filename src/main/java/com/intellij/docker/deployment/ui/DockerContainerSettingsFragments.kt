/*
 * Connects the container settings of a Docker run configuration editor to a docker run command
 * line. createFragments registers two tag fragments and six labeled field fragments on a
 * FragmentsBuilder. Each field fragment has reset and apply lambdas that copy values between a
 * DockerDeploymentConfiguration and its widget, and a visible predicate that decides from the
 * model whether the fragment is shown. The two tag buttons are kept in fields so that
 * prepareRunCliBuilder, which should run after createFragments, can check their visibility.
 * prepareRunCliBuilder reads each widget through ifVisibleOrNull and treats a null result as an
 * empty value.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.agent.cli.model.DockerRunCliBuilder
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.applyValueOrClearIfHidden
import com.intellij.docker.ui.utils.ifVisibleOrNull
import com.intellij.docker.ui.utils.nlsSafe
import com.intellij.docker.ui.utils.wrapToLabeledComponent
import com.intellij.execution.ui.SettingsEditorFragment
import com.intellij.execution.ui.TagButton
import com.intellij.execution.ui.utils.FragmentsBuilder
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.ui.components.fields.ExpandableTextField
import java.io.File

/**
 * Owns the widgets shared by the editor fragments and by command building, so one instance should
 * serve one editor.
 */
internal class DockerContainerSettingsFragments(project: Project) {

  private val myPortBindings: LabeledComponent<DockerPortBindingsField> =
    DockerPortBindingsField()
      .wrapToLabeledComponent(DockerBundle.message("DockerContainerSettingsUI.bind.ports.text"))

  private val myVolumeBindings: LabeledComponent<DockerVolumeBindingsField> =
    DockerVolumeBindingsField(project)
      .withSampleHostPath(project.basePath)
      .wrapToLabeledComponent(DockerBundle.message("DockerContainerSettingsUI.bind.mounts.text"))

  private val myEntrypoint: LabeledComponent<ExpandableTextField> =
    ExpandableTextField()
      .wrapToLabeledComponent(DockerBundle.message("DockerContainerSettingsUI.entrypoint.text"))

  private val myCommand: LabeledComponent<ExpandableTextField> =
    ExpandableTextField()
      .wrapToLabeledComponent(DockerBundle.message("DockerContainerSettingsUI.command.text"))

  private val myEnvVars: LabeledComponent<DockerEnvVarsField> =
    DockerEnvVarsField()
      .wrapToLabeledComponent(DockerBundle.message("DockerContainerSettingsUI.environment.variables.text"))

  private val myCliOptions: LabeledComponent<DockerRunOptionsField> =
    DockerRunOptionsField(project)
      .wrapToLabeledComponent(DockerBundle.message("DockerContainerSettingsUI.run.options.text"))

  /**
   * Set by createFragments. Until then it is null, and the `isVisible == true` checks in
   * prepareRunCliBuilder treat null as not selected.
   */
  private var myAllPortsTagButton: TagButton? = null
  private var myAttachToContainerTagButton: TagButton? = null

  /**
   * Passes the folder, which may be null, to the run options field.
   */
  fun setContextFolder(contextFolder: File?) {
    myCliOptions.component.setContextFolder(contextFolder)
  }

  /**
   * Registers every fragment on the builder but returns only the attach-to-container tag fragment.
   */
  fun createFragments(builder: FragmentsBuilder<DockerDeploymentConfiguration>): SettingsEditorFragment<DockerDeploymentConfiguration, TagButton> {
    val allPortsFragment = builder.tag("docker.container.publish.all.ports", DockerBundle.message("DockerContainerSettingsFragments.all.ports.fragment")) {
      setter = { model, bool -> model.isPublishAllPorts = bool }
      getter = { it.isPublishAllPorts }
      actionHint = DockerBundle.message("DockerContainerSettingsFragments.all.ports.actionHint")
      actionDescription = "-P".nlsSafe()
    }
    // The cast requires the tag fragment's component to be a TagButton. A different type fails
    // here with ClassCastException.
    myAllPortsTagButton = allPortsFragment.component() as TagButton

    builder.fragment("docker.container.ports", myPortBindings) {
      name = DockerBundle.message("DockerContainerSettingsFragments.bind.ports.fragment")
      reset = { model, ui ->
        ui.component.setBindings(model.portBindings, false)
      }
      apply = { model, ui ->
        model.portBindings = ui.ifVisibleOrNull { component.bindings } ?: mutableListOf()
      }
      // For example, with publish-all-ports on and two bindings saved, this fragment starts
      // hidden. With it off and no bindings, it is also hidden.
      visible = { settings -> !settings.isPublishAllPorts && settings.portBindings.isNotEmpty() }
      actionHint = DockerBundle.message("DockerContainerSettingsFragments.bind.ports.actionHint")
      actionDescription = "-p".nlsSafe()
    }

    builder.fragment("docker.container.entrypoint", myEntrypoint) {
      name = DockerBundle.message("DockerContainerSettingsFragments.entrypoint.fragment")
      reset = { item, ui -> ui.component.text = item.entrypoint }
      // Unlike the list fields, entrypoint is stored as null when ifVisibleOrNull yields null. The
      // predicate below treats null and blank alike.
      apply = { settings, ui -> settings.entrypoint = ui.ifVisibleOrNull { component.text } }
      visible = { settings -> !settings.entrypoint.isNullOrBlank() }
      actionHint = DockerBundle.message("DockerContainerSettingsFragments.entrypoint.actionHint")
    }

    builder.fragment("docker.container.command", myCommand) {
      name = DockerBundle.message("DockerContainerSettingsFragments.command.fragment")
      reset = { item, ui -> ui.component.text = item.command }
      apply = { settings, ui -> settings.command = ui.ifVisibleOrNull { component.text } }
      visible = { settings -> !settings.command.isNullOrBlank() }
      actionHint = DockerBundle.message("DockerContainerSettingsFragments.command.actionHint")
    }

    builder.fragment("docker.container.volumes", myVolumeBindings) {
      name = DockerBundle.message("DockerContainerSettingsFragments.bind.mounts.fragment")
      reset = { model, ui -> ui.component.setBindings(model.volumeBindings, false) }
      // Same rule as ports: a null result becomes an empty mutable list.
      apply = { model, ui -> model.volumeBindings = ui.ifVisibleOrNull { component.bindings } ?: mutableListOf() }
      visible = { it.volumeBindings.isNotEmpty() }

      actionDescription = "-v".nlsSafe()
      actionHint = DockerBundle.message("DockerContainerSettingsFragments.bind.mounts.actionHint")
    }

    builder.fragment("docker.container.envVars", myEnvVars) {
      name = DockerBundle.message("DockerContainerSettingsFragments.environment.variables.fragment")
      reset = { model, ui -> ui.component.envVars = model.envVars }
      // Environment variables follow the same rule, becoming an empty list when the result is
      // null.
      apply = { model, ui -> model.envVars = ui.ifVisibleOrNull { component.envVars } ?: mutableListOf() }
      visible = { it.envVars.isNotEmpty() }

      actionDescription = "-e".nlsSafe()
      actionHint = DockerBundle.message("DockerContainerSettingsFragments.environment.variables.actionHint")
    }

    builder.fragment("docker.container.runCliOptions", myCliOptions) {
      name = DockerBundle.message("DockerContainerSettingsFragments.run.options.fragment")
      reset = { model, ui -> ui.component.resetEditorFrom(model) }
      apply = { model, ui -> ui.applyValueOrClearIfHidden(model) }
      // The fragment shows only when the saved options contain non-blank text.
      visible = { model -> !model.runCliOptions.isNullOrBlank() }
      actionHint = DockerBundle.message("DockerContainerSettingsFragments.run.options.actionHint")
      // Points the fragment's editor at the field's editor content component when there is one,
      // otherwise at the field itself.
      editorGetter = { it.component.editor?.contentComponent ?: it.component }
    }

    val attachFragment = builder.tag("docker.container.attachToContainer", DockerBundle.message("DockerContainerSettingsFragments.attach.to.container.name")) {
      getter = { it.isAttachToContainerNeeded }
      setter = { model, value -> model.isAttachToContainerNeeded = value }
      actionHint = DockerBundle.message("DockerContainerSettingsFragments.attach.to.container.tooltip")
    }
    // Cached for the same reason as the all-ports button, and returned below as the method's
    // result.
    myAttachToContainerTagButton = attachFragment.component() as TagButton

    return attachFragment
  }

  fun prepareRunCliBuilder(
    imageTag: String,
    containerName: String
  ): DockerRunCliBuilder {
    val runBuilder = DockerRunCliBuilder(imageTag)
    // A missing entrypoint or command is passed as an empty string, not null.
    runBuilder.setEntryPoint(myEntrypoint.ifVisibleOrNull { component.text } ?: "")
    runBuilder.setCommand(myCommand.ifVisibleOrNull { component.text } ?: "")

    // Publishing all ports and specific bindings are exclusive. When the all-ports tag is visible,
    // any port bindings in the field are ignored.
    if (myAllPortsTagButton?.isVisible == true) {
      runBuilder.setPublishAllPorts()
    }
    else {
      runBuilder.addPublishedPorts(myPortBindings.ifVisibleOrNull { component.bindings } ?: emptyList())
    }

    if (myAttachToContainerTagButton?.isVisible == true) runBuilder.setAttachToContainer()

    // Each visible volume binding is added in list order.
    myVolumeBindings.ifVisibleOrNull { component.bindings }?.forEach { nextVolume -> runBuilder.addVolume(nextVolume) }
    // Pairs with a null key are skipped. The value is passed as it is, even if null.
    myEnvVars.ifVisibleOrNull { component.pairs }?.forEach { key, value ->
      if (key != null) runBuilder.addEnvVar(key, value)
    }

    runBuilder.setContainerTag(containerName)
    // Anything thrown while reading or setting the custom options is caught. The builder still
    // returns with all the settings added above.
    try {
      myCliOptions.ifVisibleOrNull { component.parsedOptions }?.let {
        runBuilder.setCustomRunOptions(it)
      }
    }
    catch (e: Exception) {
      // options that cannot be parsed are left out
    }
    // The builder is returned unbuilt, so callers can still change it.
    return runBuilder
  }

}
