/*
 * Builds the settings editor for a Docker image deployment out of fragments: image tag or ID,
 * container name, shared container settings, a command preview, and a pull-image tag with three
 * variants. Each fragment's reset copies model values into its component, and apply copies them
 * back. After every apply, the preview is rebuilt from the settings just written. The four
 * component fields are created once in init and shared by createFragments and computePreview.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.image.DockerSearchImageTextField
import com.intellij.docker.ui.utils.ifVisibleOrNull
import com.intellij.docker.ui.utils.withDynamicAnchorRecompute
import com.intellij.docker.ui.utils.wrapToLabeledComponent
import com.intellij.execution.ui.FragmentedSettingsEditor
import com.intellij.execution.ui.SettingsEditorFragment
import com.intellij.execution.ui.utils.FragmentsBuilder
import com.intellij.execution.ui.utils.FragmentsDslBuilderExtender
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.ui.components.JBTextField

class DockerImageDeploymentEditor(project: Project) : FragmentedSettingsEditor<DockerDeploymentConfiguration>(null) {
  private val myImageTagOrId: LabeledComponent<DockerSearchImageTextField>
  private val myContainerName: LabeledComponent<JBTextField>
  private val myContainerSettings: DockerContainerSettingsFragments
  private val myPreview: DockerPreviewFragments

  init {
    myImageTagOrId = DockerSearchImageTextField(project).wrapToLabeledComponent(DockerBundle.message("DockerDeploymentEditor.image.id.text"))
    myContainerName = JBTextField().wrapToLabeledComponent(DockerBundle.message("DockerDeploymentEditor.container.name.text"))
    myContainerSettings = DockerContainerSettingsFragments(project)
    // The preview is given computePreview so it can read the live field values on demand.
    myPreview = DockerPreviewFragments(this::computePreview)
    withDynamicAnchorRecompute()
  }

  override fun applyEditorTo(settings: DockerDeploymentConfiguration) {
    super.applyEditorTo(settings)
    // The preview updates only after super has written every fragment, so it reflects the values
    // just applied.
    myPreview.updatePreview(settings)
  }

  override fun createFragments(): Collection<SettingsEditorFragment<DockerDeploymentConfiguration, *>> {
    val id: String = "docker.image"
    // The cast is unchecked because the extension list is not typed by configuration. Only
    // extenders whose id starts with "docker.image" are passed to the builder.
    @Suppress("UNCHECKED_CAST")
    val extenders : List<FragmentsDslBuilderExtender<DockerDeploymentConfiguration>> =
      FragmentsDslBuilderExtender.EP_NAME.extensionList
        .map { it as FragmentsDslBuilderExtender<DockerDeploymentConfiguration> }
        .filter{ it.id.startsWith(id) }
    val builder = FragmentsBuilder<DockerDeploymentConfiguration>(null, id, extenders)
    builder.fragment("docker.image.tagOrId", myImageTagOrId) {
      isRemovable = false

      reset = {
        model, ui: LabeledComponent<DockerSearchImageTextField> -> (ui.getComponent()).setText(model.allImageTagsJoined)
      }

      // Besides storing the tag text, each apply replaces buildArgs with a new empty list.
      apply = {
        model, ui: LabeledComponent<DockerSearchImageTextField> -> model.allImageTagsJoined = (ui.getComponent()).getText()
        model.buildArgs = ArrayList()
      }
    }
    builder.fragment("docker.container.name", myContainerName) {
      isRemovable = false
      reset = {
        model, ui:LabeledComponent<JBTextField> -> (ui.getComponent()).setText(model.containerName)
      }
      apply = {
        model, ui:LabeledComponent<JBTextField> ->
        model.containerName = (ui.getComponent()).getText()
      }
    }
    myContainerSettings.createFragments(builder)
    myPreview.createFragments(builder)
    builder.variantableTag("docker.container.pull.image",
                           DockerBundle.message("DockerImageDeploymentEditor.pull.image")) {

      // The tag is visible only when the policy is ALWAYS or NEVER; under MISSING it stays hidden.
      visible = {
        it.pullImage === DockerAgentDeploymentConfig.PullImage.ALWAYS ||
          it.pullImage === DockerAgentDeploymentConfig.PullImage.NEVER
      }

      variant("docker.container.pull.image.missing",
              DockerBundle.message("DockerImageDeploymentEditor.pull.image.missing"),
              null,
              null,
              {
                it.pullImage === DockerAgentDeploymentConfig.PullImage.MISSING
              },
              {
                // The setter writes only when the variant is selected, so deselecting it leaves
                // the current policy in place. The same rule holds for the other two variants.
                config, value ->
                if (value) config.pullImage = DockerAgentDeploymentConfig.PullImage.MISSING
              },
              null)
      variant("docker.container.pull.image.always",
              DockerBundle.message("DockerImageDeploymentEditor.pull.image.always"),
              null,
              null,
              {
                it.pullImage === DockerAgentDeploymentConfig.PullImage.ALWAYS
              },
              {
                config, value ->
                if (value) config.pullImage = DockerAgentDeploymentConfig.PullImage.ALWAYS
              },
              null)
      variant("docker.container.pull.image.never",
              DockerBundle.message("DockerImageDeploymentEditor.pull.image.never"),
              null,
              null,
              {
                it.pullImage === DockerAgentDeploymentConfig.PullImage.NEVER
              },
              {
                config, value ->
                if (value) config.pullImage = DockerAgentDeploymentConfig.PullImage.NEVER
              },
              null)
    }
    return builder.build()
  }

  private fun computePreview(configuration: DockerDeploymentConfiguration): List<String> {
    // A hidden field counts the same as an empty one and yields "".
    val imageTag = myImageTagOrId.ifVisibleOrNull { getComponent().getText() } ?: ""

    // An empty tag becomes the placeholder, so the preview still shows a complete run command, for
    // example with "<image_tag>" as the image.
    val containerToCreate = imageTag.ifEmpty { "<image_tag>" }
    val containerName = myContainerName.ifVisibleOrNull { getComponent().getText() } ?: ""
    val runBuilder = myContainerSettings.prepareRunCliBuilder(containerToCreate, containerName)
    // The pull policy comes from the configuration passed in, not from the UI, so the preview
    // shows whatever policy was last applied.
    runBuilder.setPullImage(configuration.pullImage)
    return runBuilder.buildPreviewLines(false)
  }
}
